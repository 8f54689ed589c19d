/*
 * Pages, counts and syncs stock use heads by search text and date range. selectAfterWithCutoff
 * returns a head only when both bounds hold, so with version 100 and cutoff 200 a head at 150 is
 * skipped. Heads and details are saved by separate upserts, so a caller saving one transaction
 * calls both.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.StockUseDetailEntity
import snr.keikopos.db.entities.StockUseHeadEntity

private const val FILTER = "FROM StockUseHeadEntity WHERE (noTrx LIKE '%' || :search || '%' OR keterangan LIKE '%' || :search || '%')" + IN_RANGE

@Dao
interface StockUseDao {
    @Query("SELECT * $FILTER$PAGE")
    suspend fun selectHeadPaged(search: String, from: String?, to: String?, pageSize: Int, offset: Int): List<StockUseHeadEntity>

    @Query("SELECT COUNT(*) $FILTER")
    suspend fun countHeadFiltered(search: String, from: String?, to: String?): Int

    @Query("SELECT * FROM StockUseHeadEntity WHERE id = :id")
    suspend fun selectHeadById(id: String): StockUseHeadEntity?

    @Query("SELECT * FROM StockUseHeadEntity WHERE updatedAt > :version AND updatedAt >= :cutoff")
    suspend fun selectAfterWithCutoff(version: Long, cutoff: Long): List<StockUseHeadEntity>

    @Upsert
    suspend fun upsertHead(e: StockUseHeadEntity)

    @Upsert
    suspend fun upsertDetails(list: List<StockUseDetailEntity>)
}
