/*
 * Stores one info string per id, read by TenantInfoDao.selectAll.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class TenantInfoEntity(@PrimaryKey val id: String, val info: String = "")
