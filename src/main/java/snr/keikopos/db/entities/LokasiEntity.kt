package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

// A stock location: nama is its code (e.g. "TK"), tempat the place.
@Entity
data class LokasiEntity(
    @PrimaryKey val uid: String,
    val nama: String = "",
    val tempat: String? = null,
    val updatedAt: Long = 0,
    val synced: Int = 0,
    val isDeleted: Int = 0,
)
