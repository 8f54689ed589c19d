/*
 * Stores transfer heads and their detail lines. A detail has no location of its own, so
 * upsertTransferStockWithTriggers takes both locations from the head.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

// A move of stock from lokasiAsal to lokasiTujuan; syncFlag 1 = deleted.
@Entity
data class TransferStockHeadEntity(
    @PrimaryKey val id: String,
    val noTrx: String = "",
    val tanggal: String = "",
    val lokasiAsal: String = "",
    val lokasiTujuan: String = "",
    val syncFlag: Int = 0,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)

@Entity
data class TransferStockDetailEntity(
    @PrimaryKey val id: String,
    val noTrx: String = "",
    val kode: String = "",
    val qty: Double = 0.0,
)
