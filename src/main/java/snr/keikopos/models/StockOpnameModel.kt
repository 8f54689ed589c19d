/*
 * Converts StockOpnameModel to and from its entity, copying all ten fields by position.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.StockOpnameEntity

/**
 * stokSebelum travels alongside qty unchanged; nothing here derives one from the other.
 */
@Serializable
data class StockOpnameModel(
    val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val kode: String = "",
    val lokasi: String = "",
    val qty: Double = 0.0,
    val stokSebelum: Double = 0.0,
    val deleted: Int = 0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)

fun StockOpnameEntity.toModel() = StockOpnameModel(id, noTrx, tanggal, kode, lokasi, qty, stokSebelum, deleted, updatedAt, isSynced)

fun StockOpnameModel.toEntity() = StockOpnameEntity(id, noTrx, tanggal, kode, lokasi, qty, stokSebelum, deleted, updatedAt, isSynced)
