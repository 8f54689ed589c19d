/*
 * Room DAO for PiutangEntity offering a paged search with a matching count, a lookup by id, a sync
 * read bounded below by a cutoff, and upsert.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.PiutangEntity

/**
 * The search covers noTrx, customerId and noJual, so a noJual value also finds the row. The date
 * bounds come from the shared IN_RANGE.
 */
private const val FILTER = "FROM PiutangEntity WHERE (noTrx LIKE '%' || :search || '%' OR customerId LIKE '%' || :search || '%' OR noJual LIKE '%' || :search || '%')" + IN_RANGE

@Dao
interface PiutangDao {
    @Query("SELECT * $FILTER$PAGE")
    suspend fun selectPaged(search: String, from: String?, to: String?, pageSize: Int, offset: Int): List<PiutangEntity>

    @Query("SELECT COUNT(*) $FILTER")
    suspend fun countFiltered(search: String, from: String?, to: String?): Int

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM PiutangEntity WHERE id = :id")
    suspend fun selectById(id: String): PiutangEntity?

    @Query("SELECT * FROM PiutangEntity WHERE updatedAt > :version AND updatedAt >= :cutoff")
    suspend fun selectAfterWithCutoff(version: Long, cutoff: Long): List<PiutangEntity>

    @Upsert
    suspend fun upsert(e: PiutangEntity)
}
