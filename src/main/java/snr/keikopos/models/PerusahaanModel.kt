/*
 * Pairs PerusahaanModel, copied by position to and from PerusahaanEntity across sixteen fields,
 * with CreatePerusahaanRequest, a shorter body whose pkp is a Boolean rather than the full model's
 * Int and whose ppnVal defaults to 11.0 where ppn defaults to 0.0.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.PerusahaanEntity

/**
 * Only uid is required; resetFaktur defaults to "Harian" here and in the create request.
 */
@Serializable
data class PerusahaanModel(
    val uid: String,
    val nama: String = "",
    val npwp: String = "",
    val slogan: String? = null,
    val alamat: String? = null,
    val tlp: String? = null,
    val email: String = "",
    val pkp: Int = 0,
    val ppn: Double = 0.0,
    val pembulatan: Double = 0.0,
    val resetFaktur: String = "Harian",
    val updatedAt: Long = 0,
    val jmlCetak: Int = 0,
    val isSynced: Int = 0,
    val logo: String? = null,
    val type: String? = null,
)

fun PerusahaanEntity.toModel() = PerusahaanModel(
    uid, nama, npwp, slogan, alamat, tlp, email, pkp, ppn, pembulatan, resetFaktur, updatedAt, jmlCetak, isSynced,
    logo, type
)

fun PerusahaanModel.toEntity() = PerusahaanEntity(
    uid, nama, npwp, slogan, alamat, tlp, email, pkp, ppn, pembulatan, resetFaktur, updatedAt, jmlCetak, isSynced,
    logo, type
)

// The short body POST /Perusahaan also takes.
@Serializable
data class CreatePerusahaanRequest(
    val id: String,
    val nama: String,
    val slogan: String? = null,
    val alamat: String? = null,
    val tlp: String? = null,
    val pkp: Boolean = false,
    val ppnVal: Double = 11.0,
    val resetFaktur: String = "Harian",
)
