/*
 * Room DAOs for the AkunCategory, AkunGroup, AkunHeader, Akun and ConnectedAccount tables, each
 * offering a full read, an incremental read of rows whose updatedAt is above a given version, and
 * an upsert keyed on the primary key.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.AkunCategoryEntity
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.db.entities.ConnectedAccountEntity

@Dao
interface AkunCategoryDao {
    /**
     * The group, header and account reads below also sort by kode, so all four of these lists come
     * back in kode order.
     */
    @Query("SELECT * FROM AkunCategoryEntity ORDER BY kode")
    suspend fun selectAllList(): List<AkunCategoryEntity>

    /**
     * The comparison is strictly greater than. Passing the highest updatedAt already seen returns
     * only rows changed after it, so a row stamped exactly at that value is not returned twice.
     * Example: with rows at 100 and 150, version 100 returns only the row at 150.
     */
    @Query("SELECT * FROM AkunCategoryEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<AkunCategoryEntity>

    @Upsert
    suspend fun upsert(e: AkunCategoryEntity)
}

@Dao
interface AkunGroupDao {
    @Query("SELECT * FROM AkunGroupEntity ORDER BY kode")
    suspend fun selectAllList(): List<AkunGroupEntity>

    @Query("SELECT * FROM AkunGroupEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<AkunGroupEntity>

    @Upsert
    suspend fun upsert(e: AkunGroupEntity)
}

@Dao
interface AkunHeaderDao {
    @Query("SELECT * FROM AkunHeaderEntity ORDER BY kode")
    suspend fun selectAllList(): List<AkunHeaderEntity>

    @Query("SELECT * FROM AkunHeaderEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<AkunHeaderEntity>

    @Upsert
    suspend fun upsert(e: AkunHeaderEntity)
}

@Dao
interface AkunDao {
    @Query("SELECT * FROM AkunEntity ORDER BY kode")
    suspend fun selectAllList(): List<AkunEntity>

    @Query("SELECT * FROM AkunEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<AkunEntity>

    @Upsert
    suspend fun upsert(e: AkunEntity)
}

@Dao
interface ConnectedAccountDao {
    /**
     * Unlike the Akun reads, this one has no ORDER BY, so the row order is not fixed.
     */
    @Query("SELECT * FROM ConnectedAccountEntity")
    suspend fun selectAllList(): List<ConnectedAccountEntity>

    @Query("SELECT * FROM ConnectedAccountEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<ConnectedAccountEntity>

    @Upsert
    suspend fun upsert(e: ConnectedAccountEntity)

    /**
     * Takes the whole list in one call. Each element is inserted, or updated if its primary key
     * already exists.
     */
    @Upsert
    suspend fun upsertAll(list: List<ConnectedAccountEntity>)
}
