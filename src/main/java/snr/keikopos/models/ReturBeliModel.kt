/*
 * Carries a ReturBeli as a head plus detail lines in ReturBeliTransactionDto, with entity mappers
 * that copy fields by position. The head holds isDeleted and isSynced flags; details carry
 * neither, nor an updatedAt.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.ReturBeliDetailEntity
import snr.keikopos.db.entities.ReturBeliHeadEntity

@Serializable
data class ReturBeliHeadModel(
    val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val supplierId: String = "",
    val total: Double = 0.0,
    val updatedAt: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)

/**
 * Details hold noTrx, which in this file is their only link to a head.
 */
@Serializable
data class ReturBeliDetailModel(
    val id: String,
    val noTrx: String = "",
    val kode: String = "",
    val lokasi: String = "",
    val qty: Double = 0.0,
    val harga: Double = 0.0,
)

/**
 * details defaults to empty, so a body with only a head decodes.
 */
@Serializable
data class ReturBeliTransactionDto(val head: ReturBeliHeadModel, val details: List<ReturBeliDetailModel> = emptyList())

fun ReturBeliHeadEntity.toModel() = ReturBeliHeadModel(id, noTrx, tanggal, supplierId, total, updatedAt, isDeleted, isSynced)

fun ReturBeliHeadModel.toEntity() = ReturBeliHeadEntity(id, noTrx, tanggal, supplierId, total, updatedAt, isDeleted, isSynced)

fun ReturBeliDetailEntity.toModel() = ReturBeliDetailModel(id, noTrx, kode, lokasi, qty, harga)

fun ReturBeliDetailModel.toEntity() = ReturBeliDetailEntity(id, noTrx, kode, lokasi, qty, harga)
