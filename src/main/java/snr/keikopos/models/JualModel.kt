/*
 * Holds serializable sale head and detail models, bundled as JualTransactionDto, with converters
 * by position to and from the Jual entities. Detail lines join their head by noTrx. sisa passes
 * unchanged in both directions, so an open amount already lowered by payments survives a round
 * trip.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity

@Serializable
data class JualHeadModel(
    val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val customerId: String = "",
    val total: Double = 0.0,
    val sisa: Double = 0.0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)

@Serializable
data class JualDetailModel(
    val id: String,
    val noTrx: String = "",
    val kode: String = "",
    val lokasi: String = "",
    val qty: Double = 0.0,
    val harga: Double = 0.0,
)

/**
 * details defaults to empty, so a body without lines still decodes.
 */
@Serializable
data class JualTransactionDto(val head: JualHeadModel, val details: List<JualDetailModel> = emptyList())

fun JualHeadEntity.toModel() = JualHeadModel(id, noTrx, tanggal, customerId, total, sisa, updatedAt, isSynced)

fun JualHeadModel.toEntity() = JualHeadEntity(id, noTrx, tanggal, customerId, total, sisa, updatedAt, isSynced)

fun JualDetailEntity.toModel() = JualDetailModel(id, noTrx, kode, lokasi, qty, harga)

fun JualDetailModel.toEntity() = JualDetailEntity(id, noTrx, kode, lokasi, qty, harga)
