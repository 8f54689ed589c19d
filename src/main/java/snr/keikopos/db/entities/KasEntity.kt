/*
 * Stores cash-out and cash-in entries as two tables with identical columns, each posted against
 * kodeAkun with a jumlah.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * noTrx is a plain column, so only id is kept unique.
 */
@Entity
data class KasKeluarEntity(
    @PrimaryKey val id: String, val noTrx: String = "", val tanggal: String = "", val kodeAkun: String = "",
    val keterangan: String = "", val jumlah: Double = 0.0, val updatedAt: Long = 0, val isSynced: Int = 0,
)

@Entity
data class KasMasukEntity(
    @PrimaryKey val id: String, val noTrx: String = "", val tanggal: String = "", val kodeAkun: String = "",
    val keterangan: String = "", val jumlah: Double = 0.0, val updatedAt: Long = 0, val isSynced: Int = 0,
)
