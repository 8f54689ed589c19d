package snr.keikopos.db.entities

import androidx.room.DatabaseView
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity
data class BarangEntity(
    @PrimaryKey val id: String,
    val kode: String,
    val nama: String? = null,
    val jenis: String? = null,
    val satuan: String? = null,
    val hpp: Double = 0.0,
    val harga: Double = 0.0,
    val updatedAt: Long = 0,
    val syncStatus: Int = 0,
    val lokasi: String? = null, // location that gets a stock row for the item on Batch sync
)

// An item with its stock summed per location.
@Serializable
@DatabaseView(
    "SELECT b.id, s.lokasi, b.kode, b.nama, b.jenis, b.satuan, b.hpp, SUM(s.stok) AS stok " +
        "FROM BarangEntity b LEFT JOIN StockEntity s ON s.kode = b.kode GROUP BY b.kode, s.lokasi"
)
data class VBarang(
    val id: String,
    val lokasi: String?,
    val kode: String,
    val nama: String?,
    val jenis: String?,
    val satuan: String?,
    val hpp: Double?,
    val stok: Double?,
)
