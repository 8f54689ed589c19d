/*
 * Lists, pages, searches and looks up suppliers, and returns rows changed since a version for
 * sync. The filtered page and selectFilteredCount use the same search condition, so the count is
 * the total across all pages of selectFilteredPaged.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.SupplierEntity

@Dao
interface SupplierDao {
    @Query("SELECT * FROM SupplierEntity")
    suspend fun selectAllList(): List<SupplierEntity>

    /**
     * Offset is a row count, not a page number: page 3 with a limit of 50 needs offset 100.
     */
    @Query("SELECT * FROM SupplierEntity ORDER BY supid LIMIT :limit OFFSET :offset")
    suspend fun selectPaged(limit: Long, offset: Long): List<SupplierEntity>

    @Query("SELECT * FROM SupplierEntity WHERE supid LIKE '%' || :query || '%' OR nama LIKE '%' || :query || '%' ORDER BY supid LIMIT :limit OFFSET :offset")
    suspend fun selectFilteredPaged(query: String, limit: Long, offset: Long): List<SupplierEntity>

    @Query("SELECT COUNT(*) FROM SupplierEntity WHERE supid LIKE '%' || :query || '%' OR nama LIKE '%' || :query || '%'")
    suspend fun selectFilteredCount(query: String): Int

    @Query("SELECT * FROM SupplierEntity WHERE supid = :kode")
    suspend fun selectByKode(kode: String): SupplierEntity?

    @Query("SELECT * FROM SupplierEntity WHERE uid = :id")
    suspend fun selectById(id: String): SupplierEntity?

    @Upsert
    suspend fun upsert(e: SupplierEntity)

    /**
     * The test is strictly greater, so passing the last seen updatedAt skips rows with exactly
     * that value.
     */
    @Query("SELECT * FROM SupplierEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<SupplierEntity>
}
