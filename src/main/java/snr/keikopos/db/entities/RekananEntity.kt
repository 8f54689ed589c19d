/*
 * Stores rekanan entries keyed by id, with kode and with a nullable name, address and phone.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class RekananEntity(
    @PrimaryKey val id: String,
    val kode: String = "",
    val nama: String? = null,
    val alamat: String? = null,
    val telp: String? = null,
    val updatedAt: Long = 0,
)
