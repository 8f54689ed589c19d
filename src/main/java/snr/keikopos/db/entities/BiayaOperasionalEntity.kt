package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

// One operating expense booked on a cost account (rekening).
@Entity
data class BiayaOperasionalEntity(
    @PrimaryKey val id: String,
    val tanggal: String = "",
    val rekening: String = "",
    val keterangan: String? = null,
    val jumlah: Double = 0.0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)
