/*
 * Room DAO for CustomerEntity: full and paged reads, a substring search on custid or nama with a
 * matching count, lookups by custid or by uid, upsert, and an incremental read by updatedAt.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.CustomerEntity

@Dao
interface CustomerDao {
    @Query("SELECT * FROM CustomerEntity")
    suspend fun selectAllList(): List<CustomerEntity>

    /**
     * Pages in custid order, and offset counts rows. Example: limit 25 with offset 50 returns the
     * third page.
     */
    @Query("SELECT * FROM CustomerEntity ORDER BY custid LIMIT :limit OFFSET :offset")
    suspend fun selectPaged(limit: Long, offset: Long): List<CustomerEntity>

    /**
     * An empty query matches every row whose custid or nama is not null, so it then pages much
     * like selectPaged.
     */
    @Query("SELECT * FROM CustomerEntity WHERE custid LIKE '%' || :query || '%' OR nama LIKE '%' || :query || '%' ORDER BY custid LIMIT :limit OFFSET :offset")
    suspend fun selectFilteredPaged(query: String, limit: Long, offset: Long): List<CustomerEntity>

    @Query("SELECT COUNT(*) FROM CustomerEntity WHERE custid LIKE '%' || :query || '%' OR nama LIKE '%' || :query || '%'")
    suspend fun selectFilteredCount(query: String): Int

    /**
     * Looks up by custid, not uid; selectById below matches on uid.
     */
    @Query("SELECT * FROM CustomerEntity WHERE custid = :kode")
    suspend fun selectByKode(kode: String): CustomerEntity?

    @Query("SELECT * FROM CustomerEntity WHERE uid = :id")
    suspend fun selectById(id: String): CustomerEntity?

    @Upsert
    suspend fun upsert(e: CustomerEntity)

    @Query("SELECT * FROM CustomerEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<CustomerEntity>
}
