/*
 * Stores company settings keyed by uid. A new row starts with pkp 0, ppn 0.0, pembulatan 0.0,
 * jmlCetak 0 and resetFaktur "Harian", and slogan, alamat, tlp, logo and type may be null.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class PerusahaanEntity(
    @PrimaryKey val uid: String,
    val nama: String = "",
    val npwp: String = "",
    val slogan: String? = null,
    val alamat: String? = null,
    val tlp: String? = null,
    val email: String = "",
    val pkp: Int = 0,
    val ppn: Double = 0.0,
    val pembulatan: Double = 0.0,
    val resetFaktur: String = "Harian",
    val updatedAt: Long = 0,
    val jmlCetak: Int = 0,
    val isSynced: Int = 0,
    val logo: String? = null,
    val type: String? = null,
)
