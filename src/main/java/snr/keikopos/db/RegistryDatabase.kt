/*
 * Declares the Room schema for the registry file, a single UsersMasterEntity table reached through
 * usersMasterDao, opened by getRegistryDatabaseBuilder independently of any tenant database.
 */
package snr.keikopos.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import snr.keikopos.db.dao.UsersMasterDao
import snr.keikopos.db.entities.UsersMasterEntity

// The registry of tenants (tenant_data.db): one row per master e-mail.
@Database(entities = [UsersMasterEntity::class], version = 1)
interface RegistryDatabase : RoomDatabase {
    fun usersMasterDao(): UsersMasterDao
}

fun getRegistryDatabaseBuilder(path: String): RoomDatabase.Builder<RegistryDatabase> = Room.databaseBuilder<RegistryDatabase>(name = path)
