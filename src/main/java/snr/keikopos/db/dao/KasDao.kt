/*
 * Room DAOs for KasKeluarEntity and KasMasukEntity, which share one search filter and the same set
 * of methods. Each offers a paged search by noTrx or keterangan within the shared date range, a
 * matching count, and upsert. Each also has two sync reads, one unbounded and one bounded below by
 * a cutoff.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.KasKeluarEntity
import snr.keikopos.db.entities.KasMasukEntity

/**
 * IN_RANGE begins with AND, so it attaches directly after the parenthesised search, and each query
 * supplies its own WHERE keyword. Without the parentheses, the OR would bind across the date
 * conditions.
 */
private const val KAS_FILTER = "(noTrx LIKE '%' || :search || '%' OR keterangan LIKE '%' || :search || '%')$IN_RANGE"

@Dao
interface KasKeluarDao {
    /**
     * PAGE sorts by tanggal, then noTrx, both descending, so the newest entries come first.
     */
    @Query("SELECT * FROM KasKeluarEntity WHERE $KAS_FILTER$PAGE")
    suspend fun selectPaged(search: String, from: String?, to: String?, pageSize: Int, offset: Int): List<KasKeluarEntity>

    /**
     * Leaves out PAGE, so it counts every match; the number of pages is this count divided by
     * pageSize, rounded up.
     */
    @Query("SELECT COUNT(*) FROM KasKeluarEntity WHERE $KAS_FILTER")
    suspend fun countFiltered(search: String, from: String?, to: String?): Int

    @Upsert
    suspend fun upsert(e: KasKeluarEntity)

    /**
     * Returns every row past version, with no lower time bound.
     */
    @Query("SELECT * FROM KasKeluarEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<KasKeluarEntity>

    /**
     * Also drops rows older than cutoff. Example: version 100 with cutoff 500 returns only rows at
     * 500 or later.
     */
    @Query("SELECT * FROM KasKeluarEntity WHERE updatedAt > :version AND updatedAt >= :cutoff")
    suspend fun selectAfterWithCutoff(version: Long, cutoff: Long): List<KasKeluarEntity>
}

@Dao
interface KasMasukDao {
    /**
     * Same filter and ordering as KasKeluarDao.selectPaged, applied to KasMasukEntity.
     */
    @Query("SELECT * FROM KasMasukEntity WHERE $KAS_FILTER$PAGE")
    suspend fun selectPaged(search: String, from: String?, to: String?, pageSize: Int, offset: Int): List<KasMasukEntity>

    @Query("SELECT COUNT(*) FROM KasMasukEntity WHERE $KAS_FILTER")
    suspend fun countFiltered(search: String, from: String?, to: String?): Int

    @Upsert
    suspend fun upsert(e: KasMasukEntity)

    @Query("SELECT * FROM KasMasukEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<KasMasukEntity>

    @Query("SELECT * FROM KasMasukEntity WHERE updatedAt > :version AND updatedAt >= :cutoff")
    suspend fun selectAfterWithCutoff(version: Long, cutoff: Long): List<KasMasukEntity>
}
