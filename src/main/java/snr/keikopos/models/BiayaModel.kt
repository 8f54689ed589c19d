/*
 * Holds a serializable biaya entry with converters by position to and from BiayaEntity, in the
 * order uid, rekening, nama, updatedAt, syncStatus.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.BiayaEntity

@Serializable
data class BiayaModel(
    val uid: String,
    val rekening: String = "",
    val nama: String? = null,
    val updatedAt: Long = 0,
    val syncStatus: Int = 0,
)

fun BiayaEntity.toModel() = BiayaModel(uid, rekening, nama, updatedAt, syncStatus)

fun BiayaModel.toEntity() = BiayaEntity(uid, rekening, nama, updatedAt, syncStatus)
