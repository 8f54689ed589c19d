/*
 * Gives KasKeluarEntity and KasMasukEntity serializable models with the same eight fields; the
 * four mappers copy them by position, so a field reordered in an entity must be reordered in its
 * mapper too.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.KasKeluarEntity
import snr.keikopos.db.entities.KasMasukEntity

/**
 * tanggal stays a String and jumlah a Double; neither is parsed or checked during conversion.
 */
@Serializable
data class KasKeluarModel(
    val id: String, val noTrx: String = "", val tanggal: String = "", val kodeAkun: String = "",
    val keterangan: String = "", val jumlah: Double = 0.0, val updatedAt: Long = 0, val isSynced: Int = 0,
)

@Serializable
data class KasMasukModel(
    val id: String, val noTrx: String = "", val tanggal: String = "", val kodeAkun: String = "",
    val keterangan: String = "", val jumlah: Double = 0.0, val updatedAt: Long = 0, val isSynced: Int = 0,
)

fun KasKeluarEntity.toModel() = KasKeluarModel(id, noTrx, tanggal, kodeAkun, keterangan, jumlah, updatedAt, isSynced)

fun KasKeluarModel.toEntity() = KasKeluarEntity(id, noTrx, tanggal, kodeAkun, keterangan, jumlah, updatedAt, isSynced)

fun KasMasukEntity.toModel() = KasMasukModel(id, noTrx, tanggal, kodeAkun, keterangan, jumlah, updatedAt, isSynced)

fun KasMasukModel.toEntity() = KasMasukEntity(id, noTrx, tanggal, kodeAkun, keterangan, jumlah, updatedAt, isSynced)
