/*
 * Room DAO for BiayaEntity with a full read, a substring search on rekening or nama, upsert, and
 * an incremental read by updatedAt.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BiayaEntity

@Dao
interface BiayaDao {
    @Query("SELECT * FROM BiayaEntity")
    suspend fun selectAllList(): List<BiayaEntity>

    /**
     * Has no paging or ordering, so the whole filtered set comes back in one list.
     */
    @Query("SELECT * FROM BiayaEntity WHERE rekening LIKE '%' || :query || '%' OR nama LIKE '%' || :query || '%'")
    suspend fun selectFiltered(query: String): List<BiayaEntity>

    @Upsert
    suspend fun upsert(e: BiayaEntity)

    @Query("SELECT * FROM BiayaEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<BiayaEntity>
}
