/*
 * Room DAOs for BillOfMaterialsEntity, ProductionOrderEntity, ProductionMaterialUseEntity,
 * ProductionResultEntity and ProductionOverheadCostEntity. The first four offer a full read, an
 * incremental read and upsert. Orders also have a cutoff-bounded read, and overhead costs are read
 * only by noSpk. The incremental reads do not all filter on the same column, so the version a
 * caller passes must come from the column that DAO uses.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.ProductionResultEntity

@Dao
interface BillOfMaterialsDao {
    @Query("SELECT * FROM BillOfMaterialsEntity")
    suspend fun selectAllList(): List<BillOfMaterialsEntity>

    /**
     * Filters on syncedAt rather than updatedAt, unlike the other incremental reads in this file.
     */
    @Query("SELECT * FROM BillOfMaterialsEntity WHERE syncedAt > :version")
    suspend fun selectAfter(version: Long): List<BillOfMaterialsEntity>

    @Upsert
    suspend fun upsert(list: List<BillOfMaterialsEntity>)
}

@Dao
interface ProductionOrderDao {
    @Query("SELECT * FROM ProductionOrderEntity")
    suspend fun selectAllList(): List<ProductionOrderEntity>

    @Query("SELECT * FROM ProductionOrderEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<ProductionOrderEntity>

    /**
     * Example: version 100 with cutoff 500 returns only orders updated at 500 or later.
     */
    @Query("SELECT * FROM ProductionOrderEntity WHERE updatedAt > :version AND updatedAt >= :cutoff")
    suspend fun selectAfterWithCutoff(version: Long, cutoff: Long): List<ProductionOrderEntity>

    @Upsert
    suspend fun upsert(e: ProductionOrderEntity)
}

@Dao
interface ProductionMaterialUseDao {
    @Query("SELECT * FROM ProductionMaterialUseEntity")
    suspend fun selectAllList(): List<ProductionMaterialUseEntity>

    @Query("SELECT * FROM ProductionMaterialUseEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<ProductionMaterialUseEntity>

    /**
     * Upserts the whole list in one call, as the bill-of-materials and result DAOs do; order and
     * overhead rows are upserted one at a time.
     */
    @Upsert
    suspend fun upsert(list: List<ProductionMaterialUseEntity>)
}

@Dao
interface ProductionResultDao {
    @Query("SELECT * FROM ProductionResultEntity")
    suspend fun selectAllList(): List<ProductionResultEntity>

    @Query("SELECT * FROM ProductionResultEntity WHERE updatedAt > :version")
    suspend fun selectAfter(version: Long): List<ProductionResultEntity>

    @Upsert
    suspend fun upsert(list: List<ProductionResultEntity>)
}

@Dao
interface ProductionOverheadCostDao {
    /**
     * Returns every overhead row for one noSpk in no set order, or an empty list when there are
     * none.
     */
    @Query("SELECT * FROM ProductionOverheadCostEntity WHERE noSpk = :noSpk")
    suspend fun selectByNoSpk(noSpk: String): List<ProductionOverheadCostEntity>

    @Upsert
    suspend fun upsert(e: ProductionOverheadCostEntity)
}
