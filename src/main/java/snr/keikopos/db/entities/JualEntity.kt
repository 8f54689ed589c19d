package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

// A sale; sisa is the amount still open (lowered by piutang payments).
@Entity
data class JualHeadEntity(
    @PrimaryKey val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val customerId: String = "",
    val total: Double = 0.0,
    val sisa: Double = 0.0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)

@Entity
data class JualDetailEntity(
    @PrimaryKey val id: String,
    val noTrx: String = "",
    val kode: String = "",
    val lokasi: String = "",
    val qty: Double = 0.0,
    val harga: Double = 0.0,
)
