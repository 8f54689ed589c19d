/*
 * Stores bound devices and maps them to and from BoundedDeviceModel field for field.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import snr.keikopos.models.BoundedDeviceModel

// A device bound to a terminal of the tenant.
@Entity
data class BoundedDeviceEntity(
    @PrimaryKey val deviceId: String,
    val terminalId: String = "",
    val nama: String? = null,
    val updatedAt: Long = 0,
    val isSynced: Int = 0,
)

/**
 * Arguments are passed by position, so they must stay in the order of the model's constructor.
 */
fun BoundedDeviceEntity.toModel() = BoundedDeviceModel(deviceId, terminalId, nama, updatedAt, isSynced)

fun BoundedDeviceModel.toEntity() = BoundedDeviceEntity(deviceId, terminalId, nama, updatedAt, isSynced)
