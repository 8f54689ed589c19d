/*
 * Stores per-user daily sales totals and maps them to and from RSalesDailyUser, passing all six
 * fields in the same order in both directions.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import snr.keikopos.models.RSalesDailyUser

// One user's sales on one day (tanggal "yyyy-MM-dd").
@Entity
data class RSalesDailyUserEntity(
    @PrimaryKey val id: String, val userId: String = "", val tanggal: String = "", val jumlahTrx: Int = 0,
    val total: Double = 0.0, val version: Long = 0,
)

fun RSalesDailyUserEntity.toModel() = RSalesDailyUser(id, userId, tanggal, jumlahTrx, total, version)

fun RSalesDailyUser.toEntity() = RSalesDailyUserEntity(id, userId, tanggal, jumlahTrx, total, version)
