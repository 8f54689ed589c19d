/*
 * Room DAO for EDCEntity that lists all rows, upserts one, and reads rows whose version column
 * exceeds a given value.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.EDCEntity

@Dao
interface EDCDao {
    @Query("SELECT * FROM EDCEntity")
    suspend fun selectAllList(): List<EDCEntity>

    @Upsert
    suspend fun upsert(e: EDCEntity)

    @Query("SELECT * FROM EDCEntity WHERE version > :version")
    suspend fun selectAfter(version: Long): List<EDCEntity>
}
