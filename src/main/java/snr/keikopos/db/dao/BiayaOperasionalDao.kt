package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BiayaOperasionalEntity

@Dao
interface BiayaOperasionalDao {
    @Query("SELECT * FROM BiayaOperasionalEntity WHERE (rekening LIKE '%' || :search || '%' OR keterangan LIKE '%' || :search || '%') " +
            "AND (:from IS NULL OR tanggal >= :from) AND (:to IS NULL OR tanggal <= :to) ORDER BY tanggal DESC LIMIT :pageSize OFFSET :offset")
    suspend fun selectPaged(search: String, from: String?, to: String?, pageSize: Int, offset: Int): List<BiayaOperasionalEntity>

    @Query("SELECT COUNT(*) FROM BiayaOperasionalEntity WHERE (rekening LIKE '%' || :search || '%' OR keterangan LIKE '%' || :search || '%') " +
            "AND (:from IS NULL OR tanggal >= :from) AND (:to IS NULL OR tanggal <= :to)")
    suspend fun countFiltered(search: String, from: String?, to: String?): Int

    @Upsert
    suspend fun upsert(e: BiayaOperasionalEntity)

    @Query("SELECT * FROM BiayaOperasionalEntity WHERE updatedAt > :version AND updatedAt >= :cutoff")
    suspend fun selectAfterWithCutoff(version: Long, cutoff: Long): List<BiayaOperasionalEntity>
}
