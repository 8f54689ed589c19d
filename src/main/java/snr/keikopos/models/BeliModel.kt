/*
 * Holds serializable purchase head and detail models, bundled as BeliTransactionDto, with
 * converters by position to and from the Beli entities. Detail lines point to their head through
 * noTrx, and upsertBeliDetailsWithTriggers adds each detail's qty to the stock for its kode at its
 * lokasi.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.db.entities.BeliHeadEntity

@Serializable
data class BeliHeadModel(
    val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val supplierId: String = "",
    val total: Double = 0.0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)

@Serializable
data class BeliDetailModel(
    val id: String,
    val noTrx: String = "",
    val kode: String = "",
    val lokasi: String = "",
    val qty: Double = 0.0,
    val harga: Double = 0.0,
)

/**
 * details defaults to empty, so a body that holds only a head still decodes.
 */
@Serializable
data class BeliTransactionDto(val head: BeliHeadModel, val details: List<BeliDetailModel> = emptyList())

fun BeliHeadEntity.toModel() = BeliHeadModel(id, noTrx, tanggal, supplierId, total, updatedAt, isSynced)

fun BeliHeadModel.toEntity() = BeliHeadEntity(id, noTrx, tanggal, supplierId, total, updatedAt, isSynced)

fun BeliDetailEntity.toModel() = BeliDetailModel(id, noTrx, kode, lokasi, qty, harga)

fun BeliDetailModel.toEntity() = BeliDetailEntity(id, noTrx, kode, lokasi, qty, harga)
