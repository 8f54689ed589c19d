/*
 * Holds a serializable copy of JenisEntity. Both converters pass uid, jenis, nama, created,
 * modified and version in that order, so a round trip loses nothing.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.JenisEntity

@Serializable
data class JenisModel(
    val uid: String,
    val jenis: String = "",
    val nama: String? = null,
    val created: String? = null,
    val modified: String? = null,
    val version: Long = 0,
)

fun JenisEntity.toModel() = JenisModel(uid, jenis, nama, created, modified, version)

fun JenisModel.toEntity() = JenisEntity(uid, jenis, nama, created, modified, version)
