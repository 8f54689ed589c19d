package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.LokasiEntity

// Client shape of a location: kode is the entity's nama, nama its tempat.
@Serializable
data class LokasiModel(
    val id: String,
    val kode: String = "",
    val nama: String? = null,
    val updatedAt: Long = 0,
    val synced: Int = 0,
    val isDeleted: Int = 0,
)

fun LokasiEntity.toModel() = LokasiModel(uid, nama, tempat, updatedAt, synced, isDeleted)

fun LokasiModel.toEntity() = LokasiEntity(id, kode, nama, updatedAt, synced, isDeleted)
