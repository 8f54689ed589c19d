package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

// A count of one item at one location; stokSebelum is the stock it replaced.
@Entity
data class StockOpnameEntity(
    @PrimaryKey val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val kode: String = "",
    val lokasi: String = "",
    val qty: Double = 0.0,
    val stokSebelum: Double = 0.0,
    val deleted: Int = 0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)
