/*
 * Reads, upserts, syncs and deletes registry entries. email is the primary key, so getByEmail and
 * deleteByEmail each touch at most one row.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.UsersMasterEntity

@Dao
interface UsersMasterDao {
    @Query("SELECT * FROM UsersMasterEntity")
    suspend fun getAll(): List<UsersMasterEntity>

    @Query("SELECT * FROM UsersMasterEntity WHERE email = :email")
    suspend fun getByEmail(email: String): UsersMasterEntity?

    @Upsert
    suspend fun upsert(e: UsersMasterEntity)

    /**
     * The test is strictly greater, so passing the newest stored version returns nothing.
     */
    @Query("SELECT * FROM UsersMasterEntity WHERE version > :version")
    suspend fun selectAfter(version: Long): List<UsersMasterEntity>

    @Query("DELETE FROM UsersMasterEntity WHERE email = :email")
    suspend fun deleteByEmail(email: String)
}
