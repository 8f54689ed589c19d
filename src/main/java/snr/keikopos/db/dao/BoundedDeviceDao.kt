/*
 * Room DAO for BoundedDeviceEntity that lists all rows, looks up one row by deviceId or
 * terminalId, upserts, and reads rows changed after a version.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BoundedDeviceEntity

@Dao
interface BoundedDeviceDao {
    @Query("SELECT * FROM BoundedDeviceEntity")
    suspend fun selectAll(): List<BoundedDeviceEntity>

    /**
     * Returns null when this deviceId has no row.
     */
    @Query("SELECT * FROM BoundedDeviceEntity WHERE deviceId = :deviceId")
    suspend fun selectByDeviceId(deviceId: String): BoundedDeviceEntity?

    @Query("SELECT * FROM BoundedDeviceEntity WHERE terminalId = :terminalId")
    suspend fun selectByTerminalId(terminalId: String): BoundedDeviceEntity?

    @Upsert
    suspend fun upsert(e: BoundedDeviceEntity)

    @Query("SELECT * FROM BoundedDeviceEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<BoundedDeviceEntity>
}
