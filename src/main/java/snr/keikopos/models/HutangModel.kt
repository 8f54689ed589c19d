/*
 * Holds a serializable hutang entry linked to supplierId and to the purchase noBeli. It is
 * converted to and from HutangEntity with all eight fields in order, and HutangTransactionDto
 * wraps exactly one entry.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.HutangEntity

@Serializable
data class HutangModel(
    val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val supplierId: String = "",
    val noBeli: String = "",
    val jumlah: Double = 0.0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)

@Serializable
data class HutangTransactionDto(val entry: HutangModel)

fun HutangEntity.toModel() = HutangModel(id, noTrx, tanggal, supplierId, noBeli, jumlah, updatedAt, isSynced)

fun HutangModel.toEntity() = HutangEntity(id, noTrx, tanggal, supplierId, noBeli, jumlah, updatedAt, isSynced)
