package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

// A payment from a customer (uid customerId) for the sale noJual.
@Entity
data class PiutangEntity(
    @PrimaryKey val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val customerId: String = "",
    val noJual: String = "",
    val jumlah: Double = 0.0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)
