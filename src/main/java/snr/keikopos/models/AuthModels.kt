/*
 * Holds the JSON bodies for login and OTP registration. Fields with defaults may be missing from
 * incoming JSON and then take their defaults.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(val email: String, val password: String)

/**
 * success reports the outcome. A reply without users, perusahaan or hakAkses decodes to empty
 * lists, and hasUsers and fromServer default to false.
 */
@Serializable
data class LoginBootstrapResponse(
    val success: Boolean,
    val message: String? = null,
    val token: String? = null,
    val user: UsersMasterModel? = null,
    val users: List<UsersModel> = emptyList(),
    val perusahaan: List<PerusahaanModel> = emptyList(),
    val hakAkses: List<HakAksesModel> = emptyList(),
    val hasUsers: Boolean = false,
    val fromServer: Boolean = false,
    val error: String? = null,
)

@Serializable
data class RegisterWithOtpRequest(
    val email: String,
    val password: String,
    val nama: String = "",
    val type: String = "",
    val otp: String = "",
    val perusahaanNama: String? = null,
    val perusahaanSlogan: String? = null,
    val perusahaanAlamat: String? = null,
    val perusahaanTlp: String? = null,
    val isPkp: Boolean = false,
    val permissionList: List<String>? = null,
)
