/*
 * Room DAO for BarangMultiPriceEntity that reads every price row of one item ordered by level,
 * upserts one row, and reads rows changed after a version.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangMultiPriceEntity

@Dao
interface BarangMultiPriceDao {
    @Query("SELECT * FROM BarangMultiPriceEntity WHERE kode = :kode ORDER BY level")
    suspend fun selectByKode(kode: String): List<BarangMultiPriceEntity>

    @Upsert
    suspend fun upsert(e: BarangMultiPriceEntity)

    @Query("SELECT * FROM BarangMultiPriceEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<BarangMultiPriceEntity>
}
