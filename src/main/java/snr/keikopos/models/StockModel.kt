package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.StockEntity

// One item's stock at one location; nilai is the stock's value at hpp.
@Serializable
data class StockModel(
    val id: String,
    val lokasi: String?,
    val kode: String,
    val nama: String? = null,
    val jenis: String? = null,
    val satuan: String? = null,
    val hpp: Double? = null,
    val stok: Double? = null,
    val nilai: Double = 0.0,
)

fun StockModel.toEntity() = StockEntity(kode, lokasi.orEmpty(), stok ?: 0.0)

fun StockEntity.toModel() = StockModel(kode, lokasi, kode, stok = stok)
