package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

// One material (kodeBahan) and its quantity per unit of a product (kodeBarang).
@Entity
data class BillOfMaterialsEntity(
    @PrimaryKey val id: String, val kodeBarang: String = "", val kodeBahan: String = "", val qty: Double = 0.0, val syncedAt: Long = 0,
)

// A production order (SPK) for qty of a product.
@Entity
data class ProductionOrderEntity(
    @PrimaryKey val id: String, val noSpk: String = "", val tanggal: String = "", val kodeBarang: String = "",
    val qty: Double = 0.0, val updatedAt: Long = 0,
)

@Entity
data class ProductionMaterialUseEntity(
    @PrimaryKey val id: String, val noSpk: String = "", val kodeBarang: String = "", val qty: Double = 0.0, val updatedAt: Long = 0,
)

@Entity
data class ProductionResultEntity(
    @PrimaryKey val id: String, val noSpk: String = "", val kodeBarang: String = "", val qty: Double = 0.0, val updatedAt: Long = 0,
)

@Entity
data class ProductionOverheadCostEntity(
    @PrimaryKey val id: String, val noSpk: String = "", val keterangan: String = "", val jumlah: Double = 0.0, val insertUtc: Long = 0,
)
