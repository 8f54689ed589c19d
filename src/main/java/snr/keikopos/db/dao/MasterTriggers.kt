package snr.keikopos.db.dao

import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.BarangMultiPriceEntity
import snr.keikopos.db.entities.SupplierEntity
import snr.keikopos.db.entities.UserEntity

// Upserts the items, keeps each base price row (level 0) at the item's price and a stock row at its location.
suspend fun syncBarangsWithTriggers(barangs: List<BarangEntity>, barangDao: BarangDao, priceDao: BarangMultiPriceDao, stockDao: StockDao) {
    barangs.forEach { b ->
        barangDao.upsert(b)
        priceDao.upsert(BarangMultiPriceEntity(b.kode, 0, 1.0, b.harga, b.updatedAt, b.syncStatus))
        b.lokasi?.let { stockDao.addStok(b.kode, it, 0.0, b.updatedAt) }
    }
}

suspend fun syncSuppliersWithTriggers(entities: List<SupplierEntity>, dao: SupplierDao) = entities.forEach { dao.upsert(it) }

suspend fun syncUsersWithTriggers(entities: List<UserEntity>, dao: UserDao) = entities.forEach { dao.upsert(it) }
