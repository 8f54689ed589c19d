/*
 * Holds serializable copies of the chart-of-accounts entities, with one converter in each
 * direction per type. Each converter passes the fields in declaration order, so a model and its
 * entity must keep the same field order; with the fields as they are now, a round trip leaves
 * every value unchanged. Parent links go by kode through kodeCategory, kodeGroup and kodeHeader.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.AkunCategoryEntity
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.db.entities.ConnectedAccountEntity

/**
 * This is the top level of the tree; groups point to it through kodeCategory.
 */
@Serializable
data class AkunCategoryModel(val kode: String, val nama: String = "", val updatedAt: Long = 0, val isSynced: Int = 0)

@Serializable
data class AkunGroupModel(
    val kode: String, val nama: String = "", val kodeCategory: String = "", val updatedAt: Long = 0, val isSynced: Int = 0,
)

@Serializable
data class AkunHeaderModel(
    val kode: String, val nama: String = "", val kodeGroup: String = "", val updatedAt: Long = 0, val isSynced: Int = 0,
)

/**
 * kodeHeader ties an account to its AkunHeaderModel.
 */
@Serializable
data class AkunModel(
    val kode: String, val nama: String = "", val kodeHeader: String = "", val updatedAt: Long = 0, val isSynced: Int = 0,
)

@Serializable
data class ConnectedAccountModel(val id: String, val kodeAkun: String = "", val updatedAt: Long = 0, val isSynced: Int = 0)

/**
 * The converters add no defaults or checks, so an empty kode passes through unchanged.
 */
fun AkunCategoryEntity.toModel() = AkunCategoryModel(kode, nama, updatedAt, isSynced)

fun AkunCategoryModel.toEntity() = AkunCategoryEntity(kode, nama, updatedAt, isSynced)

fun AkunGroupEntity.toModel() = AkunGroupModel(kode, nama, kodeCategory, updatedAt, isSynced)

fun AkunGroupModel.toEntity() = AkunGroupEntity(kode, nama, kodeCategory, updatedAt, isSynced)

fun AkunHeaderEntity.toModel() = AkunHeaderModel(kode, nama, kodeGroup, updatedAt, isSynced)

fun AkunHeaderModel.toEntity() = AkunHeaderEntity(kode, nama, kodeGroup, updatedAt, isSynced)

fun AkunEntity.toModel() = AkunModel(kode, nama, kodeHeader, updatedAt, isSynced)

fun AkunModel.toEntity() = AkunEntity(kode, nama, kodeHeader, updatedAt, isSynced)

fun ConnectedAccountEntity.toModel() = ConnectedAccountModel(id, kodeAkun, updatedAt, isSynced)

fun ConnectedAccountModel.toEntity() = ConnectedAccountEntity(id, kodeAkun, updatedAt, isSynced)
