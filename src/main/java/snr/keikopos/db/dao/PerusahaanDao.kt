/*
 * Room DAO for PerusahaanEntity that returns the newest row, upserts, and reads rows changed after
 * a version.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.PerusahaanEntity

@Dao
interface PerusahaanDao {
    /**
     * Returns the row with the latest updatedAt, or null when the table is empty. If several rows
     * exist, only that newest one is returned.
     */
    @Query("SELECT * FROM PerusahaanEntity ORDER BY updatedAt DESC LIMIT 1")
    suspend fun getPerusahaan(): PerusahaanEntity?

    @Upsert
    suspend fun upsert(e: PerusahaanEntity)

    @Query("SELECT * FROM PerusahaanEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<PerusahaanEntity>
}
