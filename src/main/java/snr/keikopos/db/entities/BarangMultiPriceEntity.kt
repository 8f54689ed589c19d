package snr.keikopos.db.entities

import androidx.room.Entity

// Price of an item from a minimum quantity on; level 0 is the item's base price.
@Entity(primaryKeys = ["kode", "level"])
data class BarangMultiPriceEntity(
    val kode: String,
    val level: Int,
    val qty: Double = 1.0,
    val harga: Double = 0.0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)
