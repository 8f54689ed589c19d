/*
 * Lists, pages, counts and syncs transfer heads, and reads their details by noTrx.
 * upsertTransferStockWithTriggers calls upsertHead and then upsertDetails before it moves stock,
 * so these upserts on their own change no stock.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.TransferStockDetailEntity
import snr.keikopos.db.entities.TransferStockHeadEntity

/**
 * The search matches noTrx or either location, and an empty search matches every non-null value.
 */
private const val FILTER = "FROM TransferStockHeadEntity WHERE (noTrx LIKE '%' || :search || '%' OR lokasiAsal LIKE '%' || :search || '%' OR lokasiTujuan LIKE '%' || :search || '%')" + IN_RANGE

@Dao
interface TransferStockDao {
    /**
     * tanggal is text, so rows are sorted in string order, which is newest first only for sortable
     * formats such as yyyy-MM-dd.
     */
    @Query("SELECT * FROM TransferStockHeadEntity ORDER BY tanggal DESC")
    suspend fun selectAllHeadList(): List<TransferStockHeadEntity>

    @Query("SELECT * $FILTER$PAGE")
    suspend fun selectHeadPaged(search: String, from: String?, to: String?, pageSize: Int, offset: Int): List<TransferStockHeadEntity>

    @Query("SELECT COUNT(*) $FILTER")
    suspend fun countHeadFiltered(search: String, from: String?, to: String?): Int

    @Query("SELECT * FROM TransferStockHeadEntity WHERE id = :id")
    suspend fun selectHeadById(id: String): TransferStockHeadEntity?

    @Query("SELECT * FROM TransferStockHeadEntity WHERE updatedAt > :version AND updatedAt >= :cutoff")
    suspend fun selectAfterWithCutoff(version: Long, cutoff: Long): List<TransferStockHeadEntity>

    @Upsert
    suspend fun upsertHead(e: TransferStockHeadEntity)

    /**
     * Details link to a head by noTrx, not by id.
     */
    @Query("SELECT * FROM TransferStockDetailEntity WHERE noTrx = :noTrx")
    suspend fun selectDetailsByNoTrx(noTrx: String): List<TransferStockDetailEntity>

    @Upsert
    suspend fun upsertDetails(list: List<TransferStockDetailEntity>)
}
