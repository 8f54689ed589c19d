/*
 * Room DAO for JenisEntity that lists all rows, upserts one, and reads rows whose version column
 * exceeds a given value.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.JenisEntity

@Dao
interface JenisDao {
    @Query("SELECT * FROM JenisEntity")
    suspend fun selectAllList(): List<JenisEntity>

    @Upsert
    suspend fun upsert(e: JenisEntity)

    @Query("SELECT * FROM JenisEntity WHERE version > :version")
    suspend fun selectAfter(version: Long): List<JenisEntity>
}
