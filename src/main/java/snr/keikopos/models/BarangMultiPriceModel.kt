/*
 * Holds a serializable price tier per kode and level, converted to and from BarangMultiPriceEntity
 * by position. qty defaults to 1.0 and harga to 0.0.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.BarangMultiPriceEntity

@Serializable
data class BarangMultiPriceModel(
    val kode: String,
    val level: Int,
    val qty: Double = 1.0,
    val harga: Double = 0.0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)

fun BarangMultiPriceEntity.toModel() = BarangMultiPriceModel(kode, level, qty, harga, updatedAt, isSynced)

fun BarangMultiPriceModel.toEntity() = BarangMultiPriceEntity(kode, level, qty, harga, updatedAt, isSynced)
