/*
 * Room DAO that only upserts JualVoidEntity rows.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Upsert
import snr.keikopos.db.entities.JualVoidEntity

@Dao
interface JualVoidDao {
    @Upsert
    suspend fun upsert(e: JualVoidEntity)
}
