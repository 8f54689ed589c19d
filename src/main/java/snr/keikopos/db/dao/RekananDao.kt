/*
 * Room DAO for RekananEntity with only a full read and an upsert.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.RekananEntity

@Dao
interface RekananDao {
    @Query("SELECT * FROM RekananEntity")
    suspend fun selectAllList(): List<RekananEntity>

    @Upsert
    suspend fun upsert(e: RekananEntity)
}
