/*
 * Room DAO for BarangEntity rows and the VBarang view: whole-table reads, lookup by kode, a paged
 * search over kode and nama with a matching count, upsert, delete by id, and an incremental read
 * by updatedAt.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.VBarang

@Dao
interface BarangDao {
    @Query("SELECT * FROM BarangEntity")
    suspend fun selectAllList(): List<BarangEntity>

    /**
     * Reads the VBarang view declared on the database rather than the table; no method here writes
     * to the view.
     */
    @Query("SELECT * FROM VBarang")
    suspend fun selectAllVBarang(): List<VBarang>

    /**
     * Returns null when no row has this kode.
     */
    @Query("SELECT * FROM BarangEntity WHERE kode = :kode")
    suspend fun selectByKode(kode: String): BarangEntity?

    @Query("SELECT * FROM BarangEntity ORDER BY kode LIMIT :limit OFFSET :offset")
    suspend fun selectPaged(limit: Long, offset: Long): List<BarangEntity>

    /**
     * The query is wrapped in % on both sides, so it matches anywhere in kode or nama. An empty
     * query matches every row whose kode or nama is not null, and any % or _ in the query act as
     * wildcards. Example: limit 20 with offset 40 returns the 41st to 60th matching rows in kode
     * order.
     */
    @Query("SELECT * FROM BarangEntity WHERE kode LIKE '%' || :query || '%' OR nama LIKE '%' || :query || '%' ORDER BY kode LIMIT :limit OFFSET :offset")
    suspend fun selectFilteredPaged(query: String, limit: Long, offset: Long): List<BarangEntity>

    /**
     * Uses the same WHERE as selectFilteredPaged, so the count agrees with the rows that paging
     * can reach. Example: a count of 45 with limit 20 means three pages.
     */
    @Query("SELECT COUNT(*) FROM BarangEntity WHERE kode LIKE '%' || :query || '%' OR nama LIKE '%' || :query || '%'")
    suspend fun selectFilteredCount(query: String): Int

    @Query("SELECT COUNT(*) FROM BarangEntity")
    suspend fun countAll(): Int

    @Upsert
    suspend fun upsert(e: BarangEntity)

    /**
     * Deletes by id, while selectByKode looks up by kode, so the caller needs the row's id here.
     */
    @Query("DELETE FROM BarangEntity WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT * FROM BarangEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<BarangEntity>
}
