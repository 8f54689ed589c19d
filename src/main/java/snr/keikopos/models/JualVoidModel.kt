/*
 * Holds a serializable voided sale line with qty and total for a kode under noTrx. It is converted
 * to JualVoidEntity by passing all eight fields by position.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.JualVoidEntity

@Serializable
data class JualVoidModel(
    val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val kode: String = "",
    val qty: Double = 0.0,
    val total: Double = 0.0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)

fun JualVoidModel.toEntity() = JualVoidEntity(id, noTrx, tanggal, kode, qty, total, updatedAt, isSynced)
