package snr.keikopos.server

import java.util.UUID
import kotlinx.serialization.Serializable

// Model renewal request
@Serializable
data class RenewalRequest(
    val id: String           = UUID.randomUUID().toString().take(8),
    val email: String,
    val tier: String,
    val durasi: Int,
    val total: Double,
    val catatan: String      = "",
    val bukti: String        = "",        // bukti bayar
    val status: String       = "pending",
    val createdAt: Long      = System.currentTimeMillis(),
    val processedAt: Long?   = null,
    val tierFrom: String     = "",        // tier lama user sebelum upgrade
)
