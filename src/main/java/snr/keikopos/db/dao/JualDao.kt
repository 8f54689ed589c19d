/*
 * Room DAO for JualHeadEntity and JualDetailEntity, and home of IN_RANGE and PAGE, which the other
 * transaction DAOs in this package append to their own filters. Heads can be read whole, by noTrx,
 * paged by search and date range with a matching count, or pulled for sync. Details are read and
 * upserted by noTrx. selectDetailsByNoTrxList takes the noTrx values of several heads, such as one
 * page, and loads all their lines in one query.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity

// Date range on the text column tanggal (a "to" date includes that whole day) and the page of the paged queries.
internal const val IN_RANGE = " AND (:from IS NULL OR tanggal >= :from) AND (:to IS NULL OR substr(tanggal, 1, length(:to)) <= :to)"
/**
 * Sorting by noTrx after tanggal gives rows with the same tanggal a fixed order, so consecutive
 * OFFSET pages neither repeat nor skip them as long as noTrx is unique. Offset is a row count, so
 * the third page of 20 is offset 40.
 */
internal const val PAGE = " ORDER BY tanggal DESC, noTrx DESC LIMIT :pageSize OFFSET :offset"
/**
 * Searches on noTrx or customerId. SQLite's LIKE ignores ASCII case by default, and a null
 * customerId never matches, so such a row is found only through its noTrx.
 */
private const val FILTER = "FROM JualHeadEntity WHERE (noTrx LIKE '%' || :search || '%' OR customerId LIKE '%' || :search || '%')" + IN_RANGE

@Dao
interface JualDao {
    @Query("SELECT * FROM JualHeadEntity ORDER BY tanggal DESC")
    suspend fun selectAllHeadList(): List<JualHeadEntity>

    /**
     * Returns null if no head has this noTrx.
     */
    @Query("SELECT * FROM JualHeadEntity WHERE noTrx = :noTrx")
    suspend fun selectHeadByNoTrx(noTrx: String): JualHeadEntity?

    @Query("SELECT * $FILTER$PAGE")
    suspend fun selectHeadPaged(search: String, from: String?, to: String?, pageSize: Int, offset: Int): List<JualHeadEntity>

    /**
     * Shares FILTER with selectHeadPaged but leaves out PAGE, so it counts every match across all
     * pages.
     */
    @Query("SELECT COUNT(*) $FILTER")
    suspend fun countHeadFiltered(search: String, from: String?, to: String?): Int

    @Query("SELECT * FROM JualHeadEntity WHERE updatedAt > :version AND updatedAt >= :cutoff")
    suspend fun selectAfterWithCutoff(version: Long, cutoff: Long): List<JualHeadEntity>

    @Upsert
    suspend fun upsertHead(e: JualHeadEntity)

    @Query("DELETE FROM JualHeadEntity WHERE id = :id")
    suspend fun deleteHead(id: String)

    @Query("SELECT * FROM JualDetailEntity WHERE noTrx = :noTrx")
    suspend fun selectDetailsByNoTrx(noTrx: String): List<JualDetailEntity>

    /**
     * Has no ORDER BY, so lines of different heads may come back interleaved.
     */
    @Query("SELECT * FROM JualDetailEntity WHERE noTrx IN (:noTrx)")
    suspend fun selectDetailsByNoTrxList(noTrx: List<String>): List<JualDetailEntity>

    @Upsert
    suspend fun upsertDetails(list: List<JualDetailEntity>)
}
