/*
 * Converts RekananModel to and from RekananEntity by position; only id is required in JSON, and
 * nama, alamat and telp may be null.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.RekananEntity

@Serializable
data class RekananModel(
    val id: String,
    val kode: String = "",
    val nama: String? = null,
    val alamat: String? = null,
    val telp: String? = null,
    val updatedAt: Long = 0,
)

fun RekananEntity.toModel() = RekananModel(id, kode, nama, alamat, telp, updatedAt)

fun RekananModel.toEntity() = RekananEntity(id, kode, nama, alamat, telp, updatedAt)
