package snr.keikopos.db.dao

import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.db.entities.PiutangEntity
import snr.keikopos.db.entities.StockOpnameEntity
import snr.keikopos.db.entities.TransferStockDetailEntity
import snr.keikopos.db.entities.TransferStockHeadEntity

// Purchase details add their qty to the item's stock at their location; the rows they replace (oldDetails and
// stored rows with the same id) are taken back first.
suspend fun upsertBeliDetailsWithTriggers(newDetails: List<BeliDetailEntity>, oldDetails: List<BeliDetailEntity>, beliDao: BeliDao, stockDao: StockDao) {
    val now = System.currentTimeMillis()
    val old = (oldDetails + beliDao.selectDetailsByIds(newDetails.map { it.id })).distinctBy { it.id }
    old.forEach { stockDao.addStok(it.kode, it.lokasi, -it.qty, now) }
    beliDao.deleteDetails(old.map { it.id })
    beliDao.upsertDetails(newDetails)
    newDetails.forEach { stockDao.addStok(it.kode, it.lokasi, it.qty, now) }
}

// A payment lowers the customer's piutang and the open amount (sisa) of the sale noJual; a resent payment
// takes its stored amount back first.
suspend fun applyPiutangInsertWithTriggers(entries: List<PiutangEntity>, piutangDao: PiutangDao, customerDao: CustomerDao, jualDao: JualDao) {
    val now = System.currentTimeMillis()
    suspend fun pay(e: PiutangEntity, amount: Double) {
        customerDao.selectById(e.customerId)?.let { customerDao.upsert(it.copy(piutang = it.piutang - amount, updatedAt = now)) }
        jualDao.selectHeadByNoTrx(e.noJual)?.let { jualDao.upsertHead(it.copy(sisa = it.sisa - amount, updatedAt = now)) }
    }
    entries.forEach { e ->
        piutangDao.selectById(e.id)?.let { pay(it, -it.jumlah) }
        piutangDao.upsert(e)
        pay(e, e.jumlah)
    }
}

// Saves a transfer and moves each detail's qty from the head's lokasiAsal to its lokasiTujuan.
suspend fun upsertTransferStockWithTriggers(head: TransferStockHeadEntity, details: List<TransferStockDetailEntity>, transferStockDao: TransferStockDao, stockDao: StockDao) {
    val now = System.currentTimeMillis()
    transferStockDao.upsertHead(head)
    transferStockDao.upsertDetails(details)
    details.forEach {
        stockDao.addStok(it.kode, head.lokasiAsal, -it.qty, now)
        stockDao.addStok(it.kode, head.lokasiTujuan, it.qty, now)
    }
}

// An opname sets the stock to its counted qty and keeps the stock it replaced in stokSebelum: deleting it takes
// that change back, undeleting applies it again, a resend applies only the difference.
suspend fun upsertStockOpnamesWithTriggers(inserts: List<StockOpnameEntity>, deletes: List<StockOpnameEntity>, opnameDao: StockOpnameDao, stockDao: StockDao) {
    val now = System.currentTimeMillis()
    (inserts.map { it.copy(deleted = 0) } + deletes.map { it.copy(deleted = 1) }).forEach { e ->
        val old = opnameDao.selectById(e.id)
        val before = old?.stokSebelum ?: stockDao.selectByKode(e.kode, e.lokasi)?.stok ?: 0.0
        val change = (if (e.deleted == 0) e.qty - before else 0.0) - (if (old != null && old.deleted == 0) old.qty - before else 0.0)
        stockDao.addStok(e.kode, e.lokasi, change, now)
        opnameDao.upsert(e.copy(stokSebelum = before))
    }
}
