/*
 * Stores customers keyed by uid, with custid kept as a separate code.
 * applyPiutangInsertWithTriggers lowers piutang for each payment and raises it again when it takes
 * back a resent payment's stored amount.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class CustomerEntity(
    @PrimaryKey val uid: String,
    val custid: String = "",
    val nama: String? = null,
    val alamat: String? = null,
    val kota: String? = null,
    val kodepos: String? = null,
    val telp1: String? = null,
    val telp2: String? = null,
    val maxpoint: Int = 0,
    val pendidikan: String? = null,
    val diskon: Double = 0.0,
    val diskon1: Double = 0.0,
    val diskon2: Double = 0.0,
    val diskon3: Double = 0.0,
    val piutang: Double = 0.0,
    val created: String? = null,
    val modified: String? = null,
    val createdBy: String? = null,
    val updatedAt: Long = 0,
    val syncStatus: Int = 0,
    val isDeleted: Int = 0,
)
