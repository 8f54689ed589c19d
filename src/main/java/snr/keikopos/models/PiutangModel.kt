/*
 * Maps PiutangModel to and from PiutangEntity by position, eight fields each way.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.PiutangEntity

@Serializable
data class PiutangModel(
    val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val customerId: String = "",
    val noJual: String = "",
    val jumlah: Double = 0.0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)

/**
 * Wraps a single entry with no detail list, unlike the head-and-details DTOs elsewhere in the
 * package.
 */
@Serializable
data class PiutangTransactionDto(val entry: PiutangModel)

fun PiutangEntity.toModel() = PiutangModel(id, noTrx, tanggal, customerId, noJual, jumlah, updatedAt, isSynced)

fun PiutangModel.toEntity() = PiutangEntity(id, noTrx, tanggal, customerId, noJual, jumlah, updatedAt, isSynced)
