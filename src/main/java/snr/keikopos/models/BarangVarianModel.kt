/*
 * Holds a serializable copy of BarangVarianEntity. toVarianModel and toEntity pass all six fields
 * by position, so a round trip leaves a variant unchanged.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.BarangVarianEntity

@Serializable
data class BarangVarianModel(
    val id: String,
    val kodeBarang: String = "",
    val nama: String? = null,
    val harga: Double = 0.0,
    val updatedAt: Long = 0,
    val syncStatus: Int = 0,
)

fun BarangVarianEntity.toVarianModel() = BarangVarianModel(id, kodeBarang, nama, harga, updatedAt, syncStatus)

fun BarangVarianModel.toEntity() = BarangVarianEntity(id, kodeBarang, nama, harga, updatedAt, syncStatus)
