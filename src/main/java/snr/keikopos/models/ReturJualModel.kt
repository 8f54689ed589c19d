/*
 * Mirrors the ReturBeli models with customerId in place of supplierId: a head with total,
 * isDeleted and isSynced, detail lines with qty and harga per kode and lokasi, and positional
 * mappers for both.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.ReturJualDetailEntity
import snr.keikopos.db.entities.ReturJualHeadEntity

@Serializable
data class ReturJualHeadModel(
    val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val customerId: String = "",
    val total: Double = 0.0,
    val updatedAt: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)

/**
 * Conversion leaves harga and qty as given; the head's total is never recomputed from them here.
 */
@Serializable
data class ReturJualDetailModel(
    val id: String,
    val noTrx: String = "",
    val kode: String = "",
    val lokasi: String = "",
    val qty: Double = 0.0,
    val harga: Double = 0.0,
)

/**
 * An omitted details array decodes as an empty list.
 */
@Serializable
data class ReturJualTransactionDto(val head: ReturJualHeadModel, val details: List<ReturJualDetailModel> = emptyList())

fun ReturJualHeadEntity.toModel() = ReturJualHeadModel(id, noTrx, tanggal, customerId, total, updatedAt, isDeleted, isSynced)

fun ReturJualHeadModel.toEntity() = ReturJualHeadEntity(id, noTrx, tanggal, customerId, total, updatedAt, isDeleted, isSynced)

fun ReturJualDetailEntity.toModel() = ReturJualDetailModel(id, noTrx, kode, lokasi, qty, harga)

fun ReturJualDetailModel.toEntity() = ReturJualDetailEntity(id, noTrx, kode, lokasi, qty, harga)
