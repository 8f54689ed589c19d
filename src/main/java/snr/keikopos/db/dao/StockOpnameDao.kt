/*
 * Pages and counts stock opname rows that match a search text and date range, and reads or upserts
 * one row by id. upsertStockOpnamesWithTriggers uses selectById to read the stored opname before
 * it adjusts stock.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.StockOpnameEntity

/**
 * An empty search gives '%%', which matches every non-null noTrx or kode.
 */
private const val FILTER = "FROM StockOpnameEntity WHERE (noTrx LIKE '%' || :search || '%' OR kode LIKE '%' || :search || '%')" + IN_RANGE

@Dao
interface StockOpnameDao {
    @Query("SELECT * $FILTER$PAGE")
    suspend fun selectPaged(search: String, from: String?, to: String?, pageSize: Int, offset: Int): List<StockOpnameEntity>

    @Query("SELECT COUNT(*) $FILTER")
    suspend fun countFiltered(search: String, from: String?, to: String?): Int

    @Query("SELECT * FROM StockOpnameEntity WHERE id = :id")
    suspend fun selectById(id: String): StockOpnameEntity?

    @Upsert
    suspend fun upsert(e: StockOpnameEntity)
}
