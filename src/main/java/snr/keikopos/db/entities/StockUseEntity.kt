/*
 * Stores stock use as a head, flagged by del_flg, and detail lines tied to it by noTrx, each
 * naming a kode, lokasi and qty.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class StockUseHeadEntity(
    @PrimaryKey val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val keterangan: String = "",
    val del_flg: Int = 0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)

@Entity
data class StockUseDetailEntity(
    @PrimaryKey val id: String,
    val noTrx: String = "",
    val kode: String = "",
    val lokasi: String = "",
    val qty: Double = 0.0,
)
