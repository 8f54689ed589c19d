/*
 * Reads all users or only active ones (isActive = 1, the entity default), upserts one user, and
 * returns users whose version is above a given one for sync.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.UserEntity

@Dao
interface UserDao {
    @Query("SELECT * FROM UserEntity")
    suspend fun getAllUsers(): List<UserEntity>

    @Query("SELECT * FROM UserEntity WHERE isActive = 1")
    suspend fun getActiveUsers(): List<UserEntity>

    @Upsert
    suspend fun upsert(e: UserEntity)

    @Query("SELECT * FROM UserEntity WHERE version > :version")
    suspend fun selectAfter(version: Long): List<UserEntity>
}
