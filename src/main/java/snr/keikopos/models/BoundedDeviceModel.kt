package snr.keikopos.models

import kotlinx.serialization.Serializable

// Conversions live in snr.keikopos.db.entities (the handlers import them from there).
@Serializable
data class BoundedDeviceModel(
    val deviceId: String,
    val terminalId: String = "",
    val nama: String? = null,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)
