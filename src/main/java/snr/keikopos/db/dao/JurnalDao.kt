/*
 * Room DAOs for JurnalHeadEntity and JurnalDetailEntity. Heads get a paged search with a matching
 * count, upsert, and two sync reads, one of them bounded by a cutoff. Details are read by headId,
 * upserted as a list, and pulled for sync with a cutoff.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity

/**
 * Unlike IN_RANGE, both bounds are Long values and neither may be null. BETWEEN includes both
 * ends, so from 1000 to 2000 keeps rows at exactly 1000 and at exactly 2000.
 */
private const val JURNAL_FILTER =
    "(noTrx LIKE '%' || :search || '%' OR keterangan LIKE '%' || :search || '%') AND tanggal BETWEEN :from AND :to"

@Dao
interface JurnalHeadDao {
    /**
     * Sorts by tanggal only, newest first, then skips offset rows and returns up to pageSize.
     */
    @Query("SELECT * FROM JurnalHeadEntity WHERE $JURNAL_FILTER ORDER BY tanggal DESC LIMIT :pageSize OFFSET :offset")
    suspend fun selectPaged(search: String, from: Long, to: Long, pageSize: Int, offset: Int): List<JurnalHeadEntity>

    @Query("SELECT COUNT(*) FROM JurnalHeadEntity WHERE $JURNAL_FILTER")
    suspend fun countFiltered(search: String, from: Long, to: Long): Int

    @Upsert
    suspend fun upsertHead(e: JurnalHeadEntity)

    @Query("SELECT * FROM JurnalHeadEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<JurnalHeadEntity>

    /**
     * Example: version 100 with cutoff 500 returns only rows at 500 or later, whereas selectAfter
     * above would also return rows from 101 to 499.
     */
    @Query("SELECT * FROM JurnalHeadEntity WHERE updatedAt > :version AND updatedAt >= :cutoff")
    suspend fun selectAfterWithCutoff(version: Long, cutoff: Long): List<JurnalHeadEntity>
}

@Dao
interface JurnalDetailDao {
    /**
     * Details link to their head through headId, not through noTrx as the sale and purchase
     * details do.
     */
    @Query("SELECT * FROM JurnalDetailEntity WHERE headId = :headId")
    suspend fun selectDetailsByHeadId(headId: String): List<JurnalDetailEntity>

    @Upsert
    suspend fun upsertDetails(list: List<JurnalDetailEntity>)

    @Query("SELECT * FROM JurnalDetailEntity WHERE updatedAt > :version AND updatedAt >= :cutoff")
    suspend fun selectAfterWithCutoff(version: Long, cutoff: Long): List<JurnalDetailEntity>
}
