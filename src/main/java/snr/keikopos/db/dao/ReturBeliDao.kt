/*
 * Room DAO for ReturBeliHeadEntity and ReturBeliDetailEntity. Heads are paged by search and date
 * range with a matching count, looked up by noTrx, pulled for sync with a cutoff, and upserted.
 * Details are linked by noTrx; they are read for one head or several and upserted as a list.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ReturBeliDetailEntity
import snr.keikopos.db.entities.ReturBeliHeadEntity

/**
 * The search covers noTrx and supplierId, joined with the shared IN_RANGE. The paged select and
 * the count reuse it, so they always agree.
 */
private const val FILTER = "FROM ReturBeliHeadEntity WHERE (noTrx LIKE '%' || :search || '%' OR supplierId LIKE '%' || :search || '%')" + IN_RANGE

@Dao
interface ReturBeliDao {
    /**
     * PAGE sorts newest tanggal first with noTrx as the tie-break, so rows sharing a tanggal keep
     * their place between pages.
     */
    @Query("SELECT * $FILTER$PAGE")
    suspend fun selectHeadPaged(search: String, from: String?, to: String?, pageSize: Int, offset: Int): List<ReturBeliHeadEntity>

    @Query("SELECT COUNT(*) $FILTER")
    suspend fun countHeadFiltered(search: String, from: String?, to: String?): Int

    /**
     * Returns null if no head has this noTrx.
     */
    @Query("SELECT * FROM ReturBeliHeadEntity WHERE noTrx = :noTrx")
    suspend fun selectHeadByNoTrx(noTrx: String): ReturBeliHeadEntity?

    @Query("SELECT * FROM ReturBeliHeadEntity WHERE updatedAt > :version AND updatedAt >= :cutoff")
    suspend fun selectAfterWithCutoff(version: Long, cutoff: Long): List<ReturBeliHeadEntity>

    @Upsert
    suspend fun upsertHead(e: ReturBeliHeadEntity)

    @Query("SELECT * FROM ReturBeliDetailEntity WHERE noTrx = :noTrx")
    suspend fun selectDetailsByNoTrx(noTrx: String): List<ReturBeliDetailEntity>

    /**
     * Loads the lines of several heads in one query, with no ORDER BY across heads.
     */
    @Query("SELECT * FROM ReturBeliDetailEntity WHERE noTrx IN (:noTrx)")
    suspend fun selectDetailsByNoTrxList(noTrx: List<String>): List<ReturBeliDetailEntity>

    @Upsert
    suspend fun upsertDetails(list: List<ReturBeliDetailEntity>)
}
