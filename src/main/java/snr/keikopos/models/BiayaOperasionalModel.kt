/*
 * Holds a serializable operating cost entry posted to a rekening on a text tanggal. It is
 * converted to and from BiayaOperasionalEntity with all seven fields in declaration order.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.BiayaOperasionalEntity

@Serializable
data class BiayaOperasionalModel(
    val id: String,
    val tanggal: String = "",
    val rekening: String = "",
    val keterangan: String? = null,
    val jumlah: Double = 0.0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)

fun BiayaOperasionalEntity.toModel() = BiayaOperasionalModel(
    id, tanggal, rekening, keterangan, jumlah, updatedAt, isSynced
)

fun BiayaOperasionalModel.toEntity() = BiayaOperasionalEntity(
    id, tanggal, rekening, keterangan, jumlah, updatedAt, isSynced
)
