/*
 * Stores local users keyed by uid. A new row is active (isActive 1) and unsynced, with version 0.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class UserEntity(
    @PrimaryKey val uid: String,
    val username: String = "",
    val password: String = "",
    val level: String = "",
    val hakAkses: String = "",
    val version: Long = 0,
    val isActive: Int = 1,
    val isSynced: Int = 0,
)
