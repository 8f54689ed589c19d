package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

// A cost account (rekening).
@Entity
data class BiayaEntity(
    @PrimaryKey val uid: String,
    val rekening: String = "",
    val nama: String? = null,
    val updatedAt: Long = 0,
    val syncStatus: Int = 0,
)
