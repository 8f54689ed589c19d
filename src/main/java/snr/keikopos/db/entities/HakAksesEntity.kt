package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

// Access rights of one user level; hakAkses is a JSON list of page names.
@Entity
data class HakAksesEntity(
    @PrimaryKey val level: String,
    val nama: String? = null,
    val hakAkses: String = "[]",
    val version: Long = 0,
)
