/*
 * Stores a named variant with its own harga under kodeBarang, keyed by id.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class BarangVarianEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String = "",
    val nama: String? = null,
    val harga: Double = 0.0,
    val updatedAt: Long = 0,
    val syncStatus: Int = 0,
)
