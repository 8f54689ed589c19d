package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

// A payment to a supplier for the purchase noBeli.
@Entity
data class HutangEntity(
    @PrimaryKey val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val supplierId: String = "",
    val noBeli: String = "",
    val jumlah: Double = 0.0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)
