/*
 * Room DAO for BeliHeadEntity and BeliDetailEntity. Heads are read whole or paged by search and
 * date range with a matching count, and they can also be pulled for sync, upserted and deleted by
 * id. Details are read by one noTrx, by several noTrx values or by id, and are upserted and
 * deleted as lists. Removing a head and removing its details are separate calls here.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.db.entities.BeliHeadEntity

/**
 * The search covers noTrx and supplierId and is combined with the shared IN_RANGE date bounds. The
 * paged select and the count both reuse it, so the two always agree.
 */
private const val FILTER = "FROM BeliHeadEntity WHERE (noTrx LIKE '%' || :search || '%' OR supplierId LIKE '%' || :search || '%')" + IN_RANGE

@Dao
interface BeliDao {
    @Query("SELECT * FROM BeliHeadEntity ORDER BY tanggal DESC")
    suspend fun selectAllHeadList(): List<BeliHeadEntity>

    /**
     * PAGE sorts newest tanggal first, with noTrx breaking ties, and skips offset rows before
     * returning up to pageSize rows.
     */
    @Query("SELECT * $FILTER$PAGE")
    suspend fun selectHeadPaged(search: String, from: String?, to: String?, pageSize: Int, offset: Int): List<BeliHeadEntity>

    @Query("SELECT COUNT(*) $FILTER")
    suspend fun countHeadFiltered(search: String, from: String?, to: String?): Int

    /**
     * Returns rows newer than version but never older than cutoff. Example: version 100 with
     * cutoff 500 returns only rows at 500 or later, while version 600 with cutoff 500 returns only
     * rows after 600.
     */
    @Query("SELECT * FROM BeliHeadEntity WHERE updatedAt > :version AND updatedAt >= :cutoff")
    suspend fun selectAfterWithCutoff(version: Long, cutoff: Long): List<BeliHeadEntity>

    @Upsert
    suspend fun upsertHead(e: BeliHeadEntity)

    @Query("DELETE FROM BeliHeadEntity WHERE id = :id")
    suspend fun deleteHead(id: String)

    @Query("SELECT * FROM BeliDetailEntity WHERE noTrx = :noTrx")
    suspend fun selectDetailsByNoTrx(noTrx: String): List<BeliDetailEntity>

    /**
     * Loads the lines of several heads in one query; lines of different heads can come back
     * interleaved.
     */
    @Query("SELECT * FROM BeliDetailEntity WHERE noTrx IN (:noTrx)")
    suspend fun selectDetailsByNoTrxList(noTrx: List<String>): List<BeliDetailEntity>

    @Query("SELECT * FROM BeliDetailEntity WHERE id IN (:ids)")
    suspend fun selectDetailsByIds(ids: List<String>): List<BeliDetailEntity>

    @Upsert
    suspend fun upsertDetails(list: List<BeliDetailEntity>)

    /**
     * Removes only the listed detail rows; an empty list deletes nothing.
     */
    @Query("DELETE FROM BeliDetailEntity WHERE id IN (:ids)")
    suspend fun deleteDetails(ids: List<String>)
}
