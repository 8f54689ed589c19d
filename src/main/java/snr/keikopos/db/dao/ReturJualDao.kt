/*
 * Room DAO for ReturJualHeadEntity and ReturJualDetailEntity. Heads are paged by search and date
 * range with a matching count, looked up by noTrx, pulled for sync with a cutoff, and upserted.
 * Details are linked by noTrx; they are read for one head or several and upserted as a list.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ReturJualDetailEntity
import snr.keikopos.db.entities.ReturJualHeadEntity

/**
 * The search covers noTrx and customerId, joined with the shared IN_RANGE; a row with a null
 * customerId matches only through its noTrx.
 */
private const val FILTER = "FROM ReturJualHeadEntity WHERE (noTrx LIKE '%' || :search || '%' OR customerId LIKE '%' || :search || '%')" + IN_RANGE

@Dao
interface ReturJualDao {
    /**
     * PAGE sorts newest tanggal first with noTrx as the tie-break. Example: pageSize 20 with
     * offset 20 returns the second page.
     */
    @Query("SELECT * $FILTER$PAGE")
    suspend fun selectHeadPaged(search: String, from: String?, to: String?, pageSize: Int, offset: Int): List<ReturJualHeadEntity>

    @Query("SELECT COUNT(*) $FILTER")
    suspend fun countHeadFiltered(search: String, from: String?, to: String?): Int

    /**
     * Returns null if no head has this noTrx.
     */
    @Query("SELECT * FROM ReturJualHeadEntity WHERE noTrx = :noTrx")
    suspend fun selectHeadByNoTrx(noTrx: String): ReturJualHeadEntity?

    @Query("SELECT * FROM ReturJualHeadEntity WHERE updatedAt > :version AND updatedAt >= :cutoff")
    suspend fun selectAfterWithCutoff(version: Long, cutoff: Long): List<ReturJualHeadEntity>

    @Upsert
    suspend fun upsertHead(e: ReturJualHeadEntity)

    @Query("SELECT * FROM ReturJualDetailEntity WHERE noTrx = :noTrx")
    suspend fun selectDetailsByNoTrx(noTrx: String): List<ReturJualDetailEntity>

    /**
     * Loads the lines of several heads in one query, with no ORDER BY across heads.
     */
    @Query("SELECT * FROM ReturJualDetailEntity WHERE noTrx IN (:noTrx)")
    suspend fun selectDetailsByNoTrxList(noTrx: List<String>): List<ReturJualDetailEntity>

    @Upsert
    suspend fun upsertDetails(list: List<ReturJualDetailEntity>)
}
