/*
 * Holds a serializable copy of EDCEntity; both converters pass uid, edc, nama and version in that
 * order.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.EDCEntity

@Serializable
data class EDCModel(
    val uid: String,
    val edc: String = "",
    val nama: String? = null,
    val version: Long = 0,
)

fun EDCEntity.toModel() = EDCModel(uid, edc, nama, version)

fun EDCModel.toEntity() = EDCEntity(uid, edc, nama, version)
