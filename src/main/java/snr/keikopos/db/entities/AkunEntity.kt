package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

// Chart of accounts: category > group > header > akun, each linked to its parent's kode.
@Entity
data class AkunCategoryEntity(@PrimaryKey val kode: String, val nama: String = "", val updatedAt: Long = 0, val isSynced: Int = 0)

@Entity
data class AkunGroupEntity(
    @PrimaryKey val kode: String, val nama: String = "", val kodeCategory: String = "", val updatedAt: Long = 0, val isSynced: Int = 0,
)

@Entity
data class AkunHeaderEntity(
    @PrimaryKey val kode: String, val nama: String = "", val kodeGroup: String = "", val updatedAt: Long = 0, val isSynced: Int = 0,
)

@Entity
data class AkunEntity(
    @PrimaryKey val kode: String, val nama: String = "", val kodeHeader: String = "", val updatedAt: Long = 0, val isSynced: Int = 0,
)

// The account (kodeAkun) a posting role (id, e.g. "KAS") is booked on.
@Entity
data class ConnectedAccountEntity(@PrimaryKey val id: String, val kodeAkun: String = "", val updatedAt: Long = 0, val isSynced: Int = 0)
