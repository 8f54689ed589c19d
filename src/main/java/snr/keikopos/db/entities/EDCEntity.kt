/*
 * Stores EDC entries keyed by uid, with a version for sync.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class EDCEntity(
    @PrimaryKey val uid: String,
    val edc: String = "",
    val nama: String? = null,
    val version: Long = 0,
)
