/*
 * Room DAO for HakAksesEntity that lists all rows, upserts one, and reads rows whose version
 * column exceeds a given value.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.HakAksesEntity

@Dao
interface HakAksesDao {
    @Query("SELECT * FROM HakAksesEntity")
    suspend fun getAllHakAkses(): List<HakAksesEntity>

    @Upsert
    suspend fun upsert(e: HakAksesEntity)

    @Query("SELECT * FROM HakAksesEntity WHERE version > :version")
    suspend fun selectAfter(version: Long): List<HakAksesEntity>
}
