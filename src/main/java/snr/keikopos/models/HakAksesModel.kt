/*
 * Holds a serializable access level keyed by level. hakAkses is text that defaults to "[]" and
 * passes unchanged through both converters.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.HakAksesEntity

@Serializable
data class HakAksesModel(
    val level: String,
    val nama: String? = null,
    val hakAkses: String = "[]",
    val version: Long = 0,
)

fun HakAksesEntity.toModel() = HakAksesModel(level, nama, hakAkses, version)

fun HakAksesModel.toEntity() = HakAksesEntity(level, nama, hakAkses, version)
