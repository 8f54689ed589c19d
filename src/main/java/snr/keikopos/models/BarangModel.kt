/*
 * Holds a serializable copy of BarangEntity with converters in both directions. All ten fields are
 * passed by position in the same order, so a round trip leaves the item unchanged, and lokasi
 * stays null unless it is set.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.BarangEntity

@Serializable
data class BarangModel(
    val id: String,
    val kode: String,
    val nama: String? = null,
    val jenis: String? = null,
    val satuan: String? = null,
    val hpp: Double = 0.0,
    val harga: Double = 0.0,
    val updatedAt: Long = 0,
    val syncStatus: Int = 0,
    val lokasi: String? = null,
)

fun BarangEntity.toModel() = BarangModel(id, kode, nama, jenis, satuan, hpp, harga, updatedAt, syncStatus, lokasi)

fun BarangModel.toEntity() = BarangEntity(id, kode, nama, jenis, satuan, hpp, harga, updatedAt, syncStatus, lokasi)
