/*
 * Converts UsersModel to and from UserEntity by position; isActive defaults to 1 where version and
 * isSynced default to 0, so JSON that omits it decodes with isActive 1.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.UserEntity

@Serializable
data class UsersModel(
    val uid: String,
    val username: String = "",
    val password: String = "",
    val level: String = "",
    val hakAkses: String = "",
    val version: Long = 0,
    val isActive: Int = 1,
    val isSynced: Int = 0,
)

fun UserEntity.toModel() = UsersModel(uid, username, password, level, hakAkses, version, isActive, isSynced)

fun UsersModel.toEntity() = UserEntity(uid, username, password, level, hakAkses, version, isActive, isSynced)
