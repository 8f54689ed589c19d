/*
 * Stores jenis entries keyed by uid, with text created and modified fields and a sync version.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class JenisEntity(
    @PrimaryKey val uid: String,
    val jenis: String = "",
    val nama: String? = null,
    val created: String? = null,
    val modified: String? = null,
    val version: Long = 0,
)
