/*
 * Defines JSON models for five production entities and a toModel/toEntity pair for each, all
 * copying fields by position. The order, material-use, result and overhead models each carry a
 * noSpk field, while the bill of materials instead ties kodeBarang to kodeBahan with a qty. The
 * timestamp differs by type: syncedAt for the bill, insertUtc for overheads and updatedAt for the
 * rest, and none of them has an isSynced flag.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.ProductionResultEntity

/**
 * syncedAt is copied as given in both directions; nothing here sets it.
 */
@Serializable
data class BillOfMaterialsModel(
    val id: String, val kodeBarang: String = "", val kodeBahan: String = "", val qty: Double = 0.0, val syncedAt: Long = 0,
)

@Serializable
data class ProductionOrderModel(
    val id: String, val noSpk: String = "", val tanggal: String = "", val kodeBarang: String = "",
    val qty: Double = 0.0, val updatedAt: Long = 0,
)

/**
 * Material use and result have identical fields; only the entity each converts to tells them
 * apart.
 */
@Serializable
data class ProductionMaterialUseModel(
    val id: String, val noSpk: String = "", val kodeBarang: String = "", val qty: Double = 0.0, val updatedAt: Long = 0,
)

@Serializable
data class ProductionResultModel(
    val id: String, val noSpk: String = "", val kodeBarang: String = "", val qty: Double = 0.0, val updatedAt: Long = 0,
)

@Serializable
data class ProductionOverheadCostModel(
    val id: String, val noSpk: String = "", val keterangan: String = "", val jumlah: Double = 0.0, val insertUtc: Long = 0,
)

fun BillOfMaterialsEntity.toModel() = BillOfMaterialsModel(id, kodeBarang, kodeBahan, qty, syncedAt)

fun BillOfMaterialsModel.toEntity() = BillOfMaterialsEntity(id, kodeBarang, kodeBahan, qty, syncedAt)

fun ProductionOrderEntity.toModel() = ProductionOrderModel(id, noSpk, tanggal, kodeBarang, qty, updatedAt)

fun ProductionOrderModel.toEntity() = ProductionOrderEntity(id, noSpk, tanggal, kodeBarang, qty, updatedAt)

fun ProductionMaterialUseEntity.toModel() = ProductionMaterialUseModel(id, noSpk, kodeBarang, qty, updatedAt)

fun ProductionMaterialUseModel.toEntity() = ProductionMaterialUseEntity(id, noSpk, kodeBarang, qty, updatedAt)

fun ProductionResultEntity.toModel() = ProductionResultModel(id, noSpk, kodeBarang, qty, updatedAt)

fun ProductionResultModel.toEntity() = ProductionResultEntity(id, noSpk, kodeBarang, qty, updatedAt)

fun ProductionOverheadCostEntity.toModel() = ProductionOverheadCostModel(id, noSpk, keterangan, jumlah, insertUtc)

fun ProductionOverheadCostModel.toEntity() = ProductionOverheadCostEntity(id, noSpk, keterangan, jumlah, insertUtc)
