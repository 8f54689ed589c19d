package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

// A journal entry; tanggal is in epoch millis.
@Entity
data class JurnalHeadEntity(
    @PrimaryKey val id: String, val noTrx: String = "", val tanggal: Long = 0, val keterangan: String = "",
    val updatedAt: Long = 0, val isSynced: Int = 0,
)

// One debit or credit line of a journal entry on an account (kodeAkun).
@Entity
data class JurnalDetailEntity(
    @PrimaryKey val id: String, val headId: String = "", val kodeAkun: String = "", val debet: Double = 0.0,
    val kredit: Double = 0.0, val updatedAt: Long = 0, val isSynced: Int = 0,
)
