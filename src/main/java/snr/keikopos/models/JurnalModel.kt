/*
 * Converts journal heads and lines between database entities and JSON models; each
 * toModel/toEntity pair passes its fields by position, so the argument order must match the entity
 * constructor's.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity

/**
 * Every field but id has a default, so JSON may leave them out, while a body without id fails to
 * decode.
 */
@Serializable
data class JurnalHeadModel(
    val id: String, val noTrx: String = "", val tanggal: Long = 0, val keterangan: String = "",
    val updatedAt: Long = 0, val isSynced: Int = 0,
)

@Serializable
data class JurnalDetailModel(
    val id: String, val headId: String = "", val kodeAkun: String = "", val debet: Double = 0.0,
    val kredit: Double = 0.0, val updatedAt: Long = 0, val isSynced: Int = 0,
)

// A journal entry with its lines, as clients send and sync it.
@Serializable
data class JurnalTransactionDto(val head: JurnalHeadModel, val details: List<JurnalDetailModel> = emptyList())

fun JurnalHeadEntity.toModel() = JurnalHeadModel(id, noTrx, tanggal, keterangan, updatedAt, isSynced)

fun JurnalHeadModel.toEntity() = JurnalHeadEntity(id, noTrx, tanggal, keterangan, updatedAt, isSynced)

fun JurnalDetailEntity.toModel() = JurnalDetailModel(id, headId, kodeAkun, debet, kredit, updatedAt, isSynced)

fun JurnalDetailModel.toEntity() = JurnalDetailEntity(id, headId, kodeAkun, debet, kredit, updatedAt, isSynced)
