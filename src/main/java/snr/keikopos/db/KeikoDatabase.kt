/*
 * Declares the Room schema for one tenant's data: the entity tables and the VBarang view listed in
 * the annotation, at schema version 1. It also exposes one accessor per DAO, and all reads and
 * writes go through those DAOs. A caller gets a builder from getDatabaseBuilder with the file
 * path, builds it, then asks for the DAO it needs; the SQL itself lives in the DAO interfaces.
 * Some accessors serve more than one table, such as jualDao for both JualHeadEntity and
 * JualDetailEntity. The accessor names do not always match the entity names, as dailyUserDao
 * serves RSalesDailyUserEntity.
 */
package snr.keikopos.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import snr.keikopos.db.dao.*
import snr.keikopos.db.entities.*

// The tenant database: one SQLite file per tenant.
@Database(
    entities = [
        TenantInfoEntity::class, UserEntity::class, PerusahaanEntity::class, HakAksesEntity::class,
        BarangEntity::class, BarangMultiPriceEntity::class, BarangVarianEntity::class, CustomerEntity::class,
        SupplierEntity::class, JualHeadEntity::class, JualDetailEntity::class, JualVoidEntity::class,
        BeliHeadEntity::class, BeliDetailEntity::class, StockEntity::class, BiayaEntity::class, JenisEntity::class,
        LokasiEntity::class, EDCEntity::class, BiayaOperasionalEntity::class, StockUseHeadEntity::class,
        StockUseDetailEntity::class, ReturJualHeadEntity::class, ReturJualDetailEntity::class,
        ReturBeliHeadEntity::class, ReturBeliDetailEntity::class, HutangEntity::class, PiutangEntity::class,
        TransferStockHeadEntity::class, TransferStockDetailEntity::class, StockOpnameEntity::class,
        BoundedDeviceEntity::class, JurnalHeadEntity::class, JurnalDetailEntity::class, AkunEntity::class,
        AkunCategoryEntity::class, AkunGroupEntity::class, AkunHeaderEntity::class, ConnectedAccountEntity::class,
        KasKeluarEntity::class, KasMasukEntity::class, RSalesDailyUserEntity::class, BillOfMaterialsEntity::class,
        ProductionOrderEntity::class, ProductionMaterialUseEntity::class, ProductionResultEntity::class,
        ProductionOverheadCostEntity::class, RekananEntity::class,
    ],
    views = [VBarang::class],
    version = 1
)
/**
 * Room generates the implementation of this interface and of each DAO it returns. A new table
 * therefore has to be added to the entities list above, and it needs a DAO with an accessor here
 * before it can be queried. Every accessor works on the same database file that was opened.
 */
interface KeikoDatabase : RoomDatabase {
    fun tenantInfoDao(): TenantInfoDao
    fun userDao(): UserDao
    fun perusahaanDao(): PerusahaanDao
    fun hakAksesDao(): HakAksesDao
    fun barangDao(): BarangDao
    fun barangMultiPriceDao(): BarangMultiPriceDao
    fun barangVarianDao(): BarangVarianDao
    fun customerDao(): CustomerDao
    fun supplierDao(): SupplierDao
    fun jualDao(): JualDao
    fun jualVoidDao(): JualVoidDao
    fun beliDao(): BeliDao
    fun stockDao(): StockDao
    fun biayaDao(): BiayaDao
    fun jenisDao(): JenisDao
    fun lokasiDao(): LokasiDao
    fun edcDao(): EDCDao
    fun biayaOperasionalDao(): BiayaOperasionalDao
    fun stockUseDao(): StockUseDao
    fun returJualDao(): ReturJualDao
    fun returBeliDao(): ReturBeliDao
    fun hutangDao(): HutangDao
    fun piutangDao(): PiutangDao
    fun transferStockDao(): TransferStockDao
    fun stockOpnameDao(): StockOpnameDao
    fun boundedDeviceDao(): BoundedDeviceDao
    fun jurnalHeadDao(): JurnalHeadDao
    fun jurnalDetailDao(): JurnalDetailDao
    fun akunDao(): AkunDao
    fun akunCategoryDao(): AkunCategoryDao
    fun akunGroupDao(): AkunGroupDao
    fun akunHeaderDao(): AkunHeaderDao
    fun connectedAccountDao(): ConnectedAccountDao
    fun kasKeluarDao(): KasKeluarDao
    fun kasMasukDao(): KasMasukDao
    fun dailyUserDao(): DailyUserDao
    fun billOfMaterialsDao(): BillOfMaterialsDao
    fun productionOrderDao(): ProductionOrderDao
    fun productionMaterialUseDao(): ProductionMaterialUseDao
    fun productionResultDao(): ProductionResultDao
    fun productionOverheadCostDao(): ProductionOverheadCostDao
    fun rekananDao(): RekananDao
}

/**
 * Opens the file named by path. The caller must still call build() on the returned builder, and
 * each distinct path gives a separate tenant database.
 */
fun getDatabaseBuilder(path: String): RoomDatabase.Builder<KeikoDatabase> = Room.databaseBuilder<KeikoDatabase>(name = path)
