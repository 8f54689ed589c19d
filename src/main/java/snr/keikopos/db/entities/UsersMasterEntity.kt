/*
 * Stores registry entries and converts them to and from UsersMasterModel, where the entity's
 * version is carried as the model's updatedAt.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import snr.keikopos.models.UsersMasterModel

// One registered tenant (master e-mail) in the registry database.
@Entity
data class UsersMasterEntity(
    val uid: String = "",
    @PrimaryKey val email: String,
    val nama: String = "",
    val password: String = "",
    val created: String = "",
    val expired: String = "",
    val type: String = "",
    val dbPath: String? = null,
    val version: Long = 0,
)

/**
 * updatedAt is passed by position into the version slot, and dbPath may stay null.
 */
fun UsersMasterModel.toEntity() = UsersMasterEntity(uid, email, nama, password, created, expired, type, dbPath, updatedAt)

fun UsersMasterEntity.toModel() = UsersMasterModel(uid, email, nama, password, created, expired, type, dbPath, updatedAt = version)
