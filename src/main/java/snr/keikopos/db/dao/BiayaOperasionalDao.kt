/*
 * Room DAO for BiayaOperasionalEntity offering a paged search over rekening and keterangan within
 * the shared date range, a matching count, upsert, and a sync read bounded below by a cutoff.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BiayaOperasionalEntity

/**
 * Either side of the date range is skipped when from or to is null, so passing both as null
 * filters by the search text alone.
 */
private const val FILTER = "FROM BiayaOperasionalEntity WHERE (rekening LIKE '%' || :search || '%' OR keterangan LIKE '%' || :search || '%')" + IN_RANGE

@Dao
interface BiayaOperasionalDao {
    /**
     * Uses its own ORDER BY on tanggal instead of the shared PAGE clause, then skips offset rows
     * and returns up to pageSize.
     */
    @Query("SELECT * $FILTER ORDER BY tanggal DESC LIMIT :pageSize OFFSET :offset")
    suspend fun selectPaged(search: String, from: String?, to: String?, pageSize: Int, offset: Int): List<BiayaOperasionalEntity>

    @Query("SELECT COUNT(*) $FILTER")
    suspend fun countFiltered(search: String, from: String?, to: String?): Int

    @Upsert
    suspend fun upsert(e: BiayaOperasionalEntity)

    @Query("SELECT * FROM BiayaOperasionalEntity WHERE updatedAt > :version AND updatedAt >= :cutoff")
    suspend fun selectAfterWithCutoff(version: Long, cutoff: Long): List<BiayaOperasionalEntity>
}
