/*
 * Carries a TransferStock as a head with lokasiAsal and lokasiTujuan plus detail lines of kode and
 * qty, with positional mappers both ways for each. Lines carry no location of their own, so the
 * head's two locations are the only ones in a TransferStockTransactionDto.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.TransferStockDetailEntity
import snr.keikopos.db.entities.TransferStockHeadEntity

/**
 * syncFlag and isSynced are separate fields, both copied as given.
 */
@Serializable
data class TransferStockHeadModel(
    val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val lokasiAsal: String = "",
    val lokasiTujuan: String = "",
    val syncFlag: Int = 0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)

@Serializable
data class TransferStockDetailModel(
    val id: String,
    val noTrx: String = "",
    val kode: String = "",
    val qty: Double = 0.0,
)

@Serializable
data class TransferStockTransactionDto(val head: TransferStockHeadModel, val details: List<TransferStockDetailModel> = emptyList())

fun TransferStockHeadEntity.toModel() = TransferStockHeadModel(id, noTrx, tanggal, lokasiAsal, lokasiTujuan, syncFlag, updatedAt, isSynced)

fun TransferStockHeadModel.toEntity() = TransferStockHeadEntity(id, noTrx, tanggal, lokasiAsal, lokasiTujuan, syncFlag, updatedAt, isSynced)

fun TransferStockDetailEntity.toModel() = TransferStockDetailModel(id, noTrx, kode, qty)

fun TransferStockDetailModel.toEntity() = TransferStockDetailEntity(id, noTrx, kode, qty)
