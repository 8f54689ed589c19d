/*
 * Room DAO for BarangVarianEntity that reads the variants of one item by kodeBarang, upserts a
 * list in one call, and reads rows changed after a version.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangVarianEntity

@Dao
interface BarangVarianDao {
    @Query("SELECT * FROM BarangVarianEntity WHERE kodeBarang = :kode")
    suspend fun selectByBarang(kode: String): List<BarangVarianEntity>

    @Upsert
    suspend fun upsert(list: List<BarangVarianEntity>)

    @Query("SELECT * FROM BarangVarianEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<BarangVarianEntity>
}
