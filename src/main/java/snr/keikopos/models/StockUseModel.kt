/*
 * Converts StockUse heads to and from their entity by position, while detail lines convert only
 * from model to entity in this file. del_flg keeps that name in the model and, through the
 * serializer, in JSON.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.StockUseDetailEntity
import snr.keikopos.db.entities.StockUseHeadEntity

@Serializable
data class StockUseHeadModel(
    val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val keterangan: String = "",
    val del_flg: Int = 0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)

@Serializable
data class StockUseDetailModel(
    val id: String,
    val noTrx: String = "",
    val kode: String = "",
    val lokasi: String = "",
    val qty: Double = 0.0,
)

/**
 * details defaults to empty, so a head-only body decodes.
 */
@Serializable
data class StockUseTransactionDto(val head: StockUseHeadModel, val details: List<StockUseDetailModel> = emptyList())

fun StockUseHeadEntity.toModel() = StockUseHeadModel(id, noTrx, tanggal, keterangan, del_flg, updatedAt, isSynced)

fun StockUseHeadModel.toEntity() = StockUseHeadEntity(id, noTrx, tanggal, keterangan, del_flg, updatedAt, isSynced)

fun StockUseDetailModel.toEntity() = StockUseDetailEntity(id, noTrx, kode, lokasi, qty)
