package snr.keikopos.db.entities

import androidx.room.Entity

// Stock of one item (kode) at one location.
@Entity(primaryKeys = ["kode", "lokasi"])
data class StockEntity(
    val kode: String,
    val lokasi: String,
    val stok: Double = 0.0,
    val lastModifiedAt: Long = 0,
    val isSynced: Int = 0,
)
