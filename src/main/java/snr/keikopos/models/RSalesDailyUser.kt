package snr.keikopos.models

import kotlinx.serialization.Serializable

// One user's sales on one day; conversions live in snr.keikopos.db.entities.
@Serializable
data class RSalesDailyUser(
    val id: String, val userId: String = "", val tanggal: String = "", val jumlahTrx: Int = 0,
    val total: Double = 0.0, val version: Long = 0,
)
