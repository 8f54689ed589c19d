package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

// An item line voided from a sale.
@Entity
data class JualVoidEntity(
    @PrimaryKey val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val kode: String = "",
    val qty: Double = 0.0,
    val total: Double = 0.0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)
