package snr.keikopos.models

import kotlinx.serialization.Serializable

// A tenant's master account as the client sees it; the perusahaan fields only seed a new tenant.
@Serializable
data class UsersMasterModel(
    val uid: String,
    val email: String,
    val nama: String = "",
    val password: String = "",
    val created: String = "",
    val expired: String = "",
    val type: String = "",
    val dbPath: String? = null,
    val perusahaanNama: String? = null,
    val perusahaanSlogan: String? = null,
    val perusahaanAlamat: String? = null,
    val perusahaanTlp: String? = null,
    val isPkp: Boolean = false,
    val updatedAt: Long = 0,
    val licenseToken: String? = null,
)
