package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.StockEntity

@Dao
interface StockDao {
    @Upsert
    suspend fun upsert(e: StockEntity)

    @Query("SELECT * FROM StockEntity WHERE lastModifiedAt > :version")
    suspend fun selectAfter(version: Long): List<StockEntity>

    @Query("SELECT * FROM StockEntity WHERE kode = :kode AND lokasi = :lokasi")
    suspend fun selectByKode(kode: String, lokasi: String): StockEntity?

    // Adds qty (negative to take away) to the item's stock at the location, creating the row when missing.
    @Query(
        "INSERT INTO StockEntity (kode, lokasi, stok, lastModifiedAt, isSynced) VALUES (:kode, :lokasi, :qty, :now, 0) " +
            "ON CONFLICT (kode, lokasi) DO UPDATE SET stok = stok + :qty, lastModifiedAt = :now"
    )
    suspend fun addStok(kode: String, lokasi: String, qty: Double, now: Long)
}
