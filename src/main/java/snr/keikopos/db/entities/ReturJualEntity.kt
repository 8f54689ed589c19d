/*
 * Stores sales returns as a head and its detail lines. Details carry the head's noTrx, not its id,
 * and each line has its own lokasi, qty and harga.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ReturJualHeadEntity(
    @PrimaryKey val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val customerId: String = "",
    val total: Double = 0.0,
    val updatedAt: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)

@Entity
data class ReturJualDetailEntity(
    @PrimaryKey val id: String,
    val noTrx: String = "",
    val kode: String = "",
    val lokasi: String = "",
    val qty: Double = 0.0,
    val harga: Double = 0.0,
)
