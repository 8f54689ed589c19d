/*
 * Room DAO for RSalesDailyUserEntity with a full read sorted newest tanggal first, upsert, and an
 * incremental read.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.RSalesDailyUserEntity

@Dao
interface DailyUserDao {
    @Query("SELECT * FROM RSalesDailyUserEntity ORDER BY tanggal DESC")
    suspend fun selectAllList(): List<RSalesDailyUserEntity>

    /**
     * Filters on the version column, not on updatedAt, so the value passed must come from that
     * column.
     */
    @Query("SELECT * FROM RSalesDailyUserEntity WHERE version > :version")
    suspend fun selectAfter(version: Long): List<RSalesDailyUserEntity>

    @Upsert
    suspend fun upsert(e: RSalesDailyUserEntity)
}
