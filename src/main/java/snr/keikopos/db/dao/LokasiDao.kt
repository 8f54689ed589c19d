/*
 * Room DAO for LokasiEntity that lists all rows, looks one up by uid, upserts, and reads rows
 * changed after a version.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.LokasiEntity

@Dao
interface LokasiDao {
    @Query("SELECT * FROM LokasiEntity")
    suspend fun selectAllList(): List<LokasiEntity>

    /**
     * Returns null when no row has this uid.
     */
    @Query("SELECT * FROM LokasiEntity WHERE uid = :id")
    suspend fun selectById(id: String): LokasiEntity?

    @Upsert
    suspend fun upsert(e: LokasiEntity)

    @Query("SELECT * FROM LokasiEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<LokasiEntity>
}
