/*
 * Room DAO for HutangEntity offering a paged search with a matching count, a sync read bounded
 * below by a cutoff, and upsert.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.HutangEntity

/**
 * The search covers noTrx, supplierId and noBeli, so a noBeli value typed in also finds the row.
 * The date part comes from the shared IN_RANGE.
 */
private const val FILTER = "FROM HutangEntity WHERE (noTrx LIKE '%' || :search || '%' OR supplierId LIKE '%' || :search || '%' OR noBeli LIKE '%' || :search || '%')" + IN_RANGE

@Dao
interface HutangDao {
    @Query("SELECT * $FILTER$PAGE")
    suspend fun selectPaged(search: String, from: String?, to: String?, pageSize: Int, offset: Int): List<HutangEntity>

    @Query("SELECT COUNT(*) $FILTER")
    suspend fun countFiltered(search: String, from: String?, to: String?): Int

    /**
     * Example: version 100 with cutoff 500 returns only rows updated at 500 or later.
     */
    @Query("SELECT * FROM HutangEntity WHERE updatedAt > :version AND updatedAt >= :cutoff")
    suspend fun selectAfterWithCutoff(version: Long, cutoff: Long): List<HutangEntity>

    @Upsert
    suspend fun upsert(e: HutangEntity)
}
