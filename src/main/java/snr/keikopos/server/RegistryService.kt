/*
 * Keeps a registry of tenant accounts in one SQLite file under baseDir, plus one KeikoDatabase per
 * tenant in a subfolder named from the tenant's e-mail. The registry database opens lazily on
 * first use. Tenant databases are opened and cached by getTenantDb and dropped by closeTenantDb
 * and deleteTenant. registerTenant writes the registry row with its dbPath before it creates and
 * seeds the tenant database. validateLogin checks bcrypt or plaintext passwords and attaches a
 * signed license token; bootstrapLogin adds the tenant's users and company record to that result.
 */
package snr.keikopos.server

import java.io.File
import java.sql.DriverManager
import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.deleteRecursively
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.mindrot.jbcrypt.BCrypt
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.RegistryDatabase
import snr.keikopos.db.getDatabaseBuilder
import snr.keikopos.db.getRegistryDatabaseBuilder
import snr.keikopos.db.entities.BiayaEntity
import snr.keikopos.db.entities.CustomerEntity
import snr.keikopos.db.entities.EDCEntity
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.JenisEntity
import snr.keikopos.db.entities.LokasiEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.SupplierEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.UsersMasterEntity
import snr.keikopos.db.entities.toEntity
import snr.keikopos.db.entities.toModel
import snr.keikopos.models.PerusahaanModel
import snr.keikopos.models.UsersMasterModel
import snr.keikopos.models.UsersModel
import snr.keikopos.models.toModel
import snr.keikopos.security.LicenseClaims
import snr.keikopos.security.createSignedLicenseToken

/**
 * baseDir holds the registry file tenant_data.db and one folder per tenant, each holding
 * keikopos.db.
 */
class RegistryService(private val baseDir: File) {
    private val logger: Logger = LoggerFactory.getLogger("snr.keikopos.server.RegistryService")
    /**
     * Open tenant databases, keyed by the e-mail string exactly as callers pass it. Only
     * getTenantDb adds entries and only closeTenantDb removes them, so each cached instance is
     * closed when it leaves the map.
     */
    private val tenantDatabases = ConcurrentHashMap<String, KeikoDatabase>()
    /**
     * Built on first access; Kotlin's default lazy mode is synchronized, so concurrent first calls
     * share one registry instance.
     */
    private val registryDb: RegistryDatabase by lazy {
        val path = File(baseDir, "tenant_data.db").absolutePath
        getRegistryDatabaseBuilder(path).build()
    }

    /**
     * Gives every master row with a null dbPath the default folder path and saves it; rows that
     * already have a path are untouched, so a second run finds nothing to change.
     */
    suspend fun repairEmptyDbPaths() {
        val allTenants = registryDb.usersMasterDao().getAll()
        allTenants.forEach { entity ->
            if (entity.dbPath == null) {
                val repaired = ensureDbPath(entity)
                registryDb.usersMasterDao().upsert(repaired)
                println("Repaired dbPath for tenant: ${entity.email}")
            }
        }
    }
    
    /**
     * Returns the cached database if there is one; otherwise it resolves the path, may flatten a
     * large WAL file, opens the database and caches it. Returns null when the e-mail has no master
     * row or the build throws.
     */
    suspend fun getTenantDb(email: String): KeikoDatabase? {
        tenantDatabases[email]?.let { return it }
        
        val entity = registryDb.usersMasterDao().getByEmail(email) ?: run {
            logger.warn("[Registry] getTenantDb: master not found for email={}", email)
            return null
        }
        val dbPath = entity.dbPath ?: run {
            val derived = File(baseDir, "${sanitizeEmail(email)}/keikopos.db").absolutePath
            logger.warn("[Registry] getTenantDb: dbPath was null for email={}, reconstructed: {}", email, derived)
            registryDb.usersMasterDao().upsert(entity.copy(dbPath = derived))
            derived
        }
        val dbFile = File(dbPath)
        // The WAL sidecar is looked up under the fixed name keikopos.db-wal in the database file's
        // folder.
        val walFile = File(dbFile.parentFile, "keikopos.db-wal")
        logger.info("[Registry] getTenantDb: email={} path={} exists={} size={} wal_exists={} wal_size={}",
            email, dbPath, dbFile.exists(), dbFile.length(), walFile.exists(), if (walFile.exists()) walFile.length() else 0L)

        // Convert WAL to DELETE journal mode before opening Room
        if (walFile.exists() && walFile.length() > dbFile.length()) {
            // Runs only when the WAL is larger than the main file, e.g. a 4096-byte db with an
            // 8192-byte WAL; equal sizes skip it. SQLite checkpoints the WAL into the main file
            // when journal_mode switches to DELETE. A failure here is only logged, and the open
            // still goes ahead.
            try {
                logger.warn("[Registry] Convert WAL->DELETE for email={} before Room open", email)
                DriverManager.getConnection("jdbc:sqlite:$dbPath").use { conn ->
                    conn.createStatement().use { it.execute("PRAGMA journal_mode=DELETE") }
                }
                logger.info("[Registry] WAL converted to DELETE, WAL file removed")
            } catch (e: Exception) {
                logger.error("[Registry] Failed to convert WAL->DELETE: {}", e.message)
            }
        }

        // Checked again because another caller may have cached the database while this one ran the
        // conversion.
        tenantDatabases[email]?.let { return it }

        var result: KeikoDatabase? = null
        try {
            val db = getDatabaseBuilder(dbPath).build()
            
            // These counts exist only for the log line; if they fail, the opened database is still
            // returned.
            try {
                val userCount = db.userDao().getAllUsers().size
                val barangCount = db.barangDao().selectAllList().size
                val perusCount = if (db.perusahaanDao().getPerusahaan() != null) 1 else 0
                logger.info("[Registry] DB opened: email={} users={} barang={} perusahaan={}", 
                    email, userCount, barangCount, perusCount)
            } catch (e: Exception) {
                logger.warn("[Registry] DB row count query failed: {}", e.message)
            }

            result = db
        } catch (e: Exception) {
            logger.error("[Registry] getTenantDb: BUILD FAILED for email={} path={}: {}", email, dbPath, e.message)
            result = null
        }

        // A failed build is not cached; ConcurrentHashMap rejects null values
        val opened = result ?: return null
        // If two callers open the same tenant at once, putIfAbsent keeps the first instance. The
        // loser closes its own copy and returns the winner's, so only one instance per e-mail
        // stays cached.
        return tenantDatabases.putIfAbsent(email, opened)?.also { opened.close() } ?: opened
    }

    /**
     * Removes and closes the cached instance; when nothing is cached, nothing is closed, but the
     * message still prints.
     */
    suspend fun closeTenantDb(email: String) {
        tenantDatabases.remove(email)?.close()
        println("Closed and removed database connection from cache for: $email")
    }

    // One folder name per e-mail: "_" is doubled first, so "@" and "." cannot be mistaken for it or for each other
    internal fun sanitizeEmail(email: String): String {
        return email.replace("_", "__").replace("@", "_at_").replace(".", "_dot_")
    }

    /**
     * Does not persist anything; callers must upsert the returned copy. If a path is already set,
     * the same entity is returned unchanged.
     */
    private fun ensureDbPath(entity: UsersMasterEntity): UsersMasterEntity {
        if (entity.dbPath != null) return entity
        val dbFile = File(baseDir, "${sanitizeEmail(entity.email)}/keikopos.db")
        return entity.copy(dbPath = dbFile.absolutePath)
    }

    /**
     * The registry row is saved with its absolute dbPath before the tenant database is built, so
     * the row points at the folder even if seeding later fails. All seeding uses upsert with fixed
     * keys, so running it again for the same e-mail overwrites these rows and leaves other rows in
     * place.
     */
    suspend fun registerTenant(model: UsersMasterModel, permissionList: List<String>?) {
        // The ISO date-time text fills the created and modified columns; the version and updatedAt
        // columns get epoch milliseconds instead.
        val now = LocalDateTime.now().toString()
        val email = model.email

        // 1. Database Tenant Setup
        val folderName = sanitizeEmail(email)
        val folder = File(baseDir, folderName)
        // mkdirs also creates a missing baseDir, so the first tenant can be registered into an
        // empty directory.
        if (!folder.exists()) folder.mkdirs()
        val dbFile = File(folder, "keikopos.db")
        
        val modelWithPath = model.copy(dbPath = dbFile.absolutePath)
        registryDb.usersMasterDao().upsert(modelWithPath.toEntity())
        
        // This is a separate instance, not the cached one; it is closed at the end and never put
        // in tenantDatabases.
        val db = getDatabaseBuilder(dbFile.absolutePath).build()

        // 2. Insert Default Data
        val uid = model.uid
        
        // Default Admin
        db.userDao().upsert(UserEntity(
            uid = "${uid}admin",
            username = "admin",
            password = "admin",
            level = "admin",
            hakAkses = "Admin",
            version = System.currentTimeMillis()
        ))

        // Default Lokasi
        db.lokasiDao().upsert(LokasiEntity(
            uid = "${uid}TK",
            nama = "TK",
            tempat = "Toko",
            updatedAt = System.currentTimeMillis()
        ))

        // Default EDC
        val defaultEdcs = listOf(
            EDCEntity(uid = "${uid}1001", edc = "1111021001", nama = "BCA", version = System.currentTimeMillis()),
            EDCEntity(uid = "${uid}1002", edc = "1111021002", nama = "Mandiri", version = System.currentTimeMillis()),
            EDCEntity(uid = "${uid}1003", edc = "1111021003", nama = "BNI", version = System.currentTimeMillis()),
            EDCEntity(uid = "${uid}1004", edc = "1111021004", nama = "BRI", version = System.currentTimeMillis()),
            EDCEntity(uid = "${uid}1005", edc = "1111021005", nama = "OVO", version = System.currentTimeMillis()),
            EDCEntity(uid = "${uid}1006", edc = "1111021006", nama = "DANA", version = System.currentTimeMillis()),
            EDCEntity(uid = "${uid}1007", edc = "1111021007", nama = "GoPay", version = System.currentTimeMillis())
        )
        // EDC keys are the tenant uid plus a four-digit suffix, e.g. uid "T1" gives "T11001"
        // through "T11007".
        defaultEdcs.forEach { db.edcDao().upsert(it) }

        // Default Biaya (COA)
        val defaultBiayas = listOf(
            BiayaEntity(uid = "${uid}5101", rekening = "5511011001", nama = "Harga Pokok Penjualan", updatedAt = System.currentTimeMillis()),
            BiayaEntity(uid = "${uid}5102", rekening = "5511011002", nama = "Biaya Diskon", updatedAt = System.currentTimeMillis()),
            BiayaEntity(uid = "${uid}5103", rekening = "5511011003", nama = "Biaya Retur Penjualan", updatedAt = System.currentTimeMillis()),
            BiayaEntity(uid = "${uid}5104", rekening = "5511011004", nama = "Biaya Penyesuaian Stok", updatedAt = System.currentTimeMillis()),
            BiayaEntity(uid = "${uid}5105", rekening = "5511011005", nama = "Biaya Penurunan Harga Pokok", updatedAt = System.currentTimeMillis()),
            BiayaEntity(uid = "${uid}5106", rekening = "5511011006", nama = "Biaya Penggunaan Stock", updatedAt = System.currentTimeMillis()),
            BiayaEntity(uid = "${uid}5107", rekening = "5511011007", nama = "Biaya Point", updatedAt = System.currentTimeMillis()),
            // Operational Biayas
            BiayaEntity(uid = "${uid}5201", rekening = "5521011001", nama = "Biaya Gaji", updatedAt = System.currentTimeMillis()),
            BiayaEntity(uid = "${uid}5202", rekening = "5521011002", nama = "Biaya THR", updatedAt = System.currentTimeMillis()),
            BiayaEntity(uid = "${uid}5203", rekening = "5521011003", nama = "Biaya Konsumsi", updatedAt = System.currentTimeMillis()),
            BiayaEntity(uid = "${uid}5204", rekening = "5521011004", nama = "Biaya Komisi", updatedAt = System.currentTimeMillis()),
            BiayaEntity(uid = "${uid}5301", rekening = "5521021001", nama = "Biaya ATK", updatedAt = System.currentTimeMillis()),
            BiayaEntity(uid = "${uid}5401", rekening = "5521031001", nama = "BY. Transportasi", updatedAt = System.currentTimeMillis()),
            BiayaEntity(uid = "${uid}5501", rekening = "5521041001", nama = "Biaya Sewa Bangunan", updatedAt = System.currentTimeMillis()),
            BiayaEntity(uid = "${uid}5502", rekening = "5521041002", nama = "Biaya Penyusutan Inventaris", updatedAt = System.currentTimeMillis()),
            BiayaEntity(uid = "${uid}5503", rekening = "5521041003", nama = "Biaya Amortisasi Izin Usaha", updatedAt = System.currentTimeMillis())
        )
        // Biaya keys follow the same pattern with 51xx to 55xx suffixes, so each tenant's defaults
        // have distinct uids.
        defaultBiayas.forEach { db.biayaDao().upsert(it) }

        // Default Hak Akses
        val defaultPages = permissionList ?: listOf(
            "Barang", "Jenis", "Customer", "Supplier", "EDC", "Biaya", "Lokasi", "Users", "Perusahaan",
            "Penjualan", "Pembelian", "ReturJual", "ReturBeli", "Piutang", "Hutang", "Penggunaan", "Penyesuaian",
            "ByOperasional", "LPenjualan", "LPembelian", "LPiutang", "LHutang", "LReturJual", "LReturBeli", "LPenyesuaian",
            "LCustomer", "LSupplier", "LStock", "Dashboard", "Setting", "Akses", "ManualPrice", "Dashboard", "LaporanRekapKasir", "BOM", "SPK"
        )
        // The page list is saved as a JSON array string. Only a null permissionList falls back to
        // the default pages; an empty list is stored as "[]".
        db.hakAksesDao().upsert(HakAksesEntity(
            level = "Admin",
            nama = "Admin",
            hakAkses = Json.encodeToString(defaultPages),
            version = System.currentTimeMillis()
        ))

        // Default Jenis
        db.jenisDao().upsert(JenisEntity(
            uid = "0",
            jenis = "0",
            nama = "RANDOM",
            created = now,
            modified = now,
            version = System.currentTimeMillis()
        ))

        // Default Customer
        db.customerDao().upsert(CustomerEntity(
            uid = "000",
            custid = "000",
            nama = "NON MEMBER",
            alamat = null,
            kota = null,
            kodepos = null,
            telp1 = null,
            telp2 = null,
            maxpoint = 0,
            pendidikan = "Umum",
            diskon = 0.0,
            diskon1 = 0.0,
            diskon2 = 0.0,
            diskon3 = 0.0,
            piutang = 0.0,
            created = now,
            modified = now,
            createdBy = "admin",
            updatedAt = System.currentTimeMillis()
        ))

        // Default Supplier
        db.supplierDao().upsert(SupplierEntity(
            uid = "000",
            supid = "000",
            nama = "RESERVED",
            alamat = null,
            kota = null,
            kodepos = null,
            telp1 = null,
            telp2 = null,
            hp = null,
            diskon = 0.0,
            diskon1 = 0.0,
            diskon2 = 0.0,
            hutang = 0.0,
            created = now,
            modified = now,
            createdBy = "admin",
            updatedAt = System.currentTimeMillis()
        ))

        // Default Perusahaan
        db.perusahaanDao().upsert(PerusahaanEntity(
            uid,
            model.perusahaanNama ?: "Toko $email",
            "",
            model.perusahaanSlogan,
            model.perusahaanAlamat,
            model.perusahaanTlp,
            "",
            if (model.isPkp) 1 else 0,
            11.0,
            0.0,
            "Harian",
            System.currentTimeMillis(),
            0,
            1,
            null,
            type = model.type
        ))
        // Closing the seeding instance lets getTenantDb open the file fresh later.
        db.close()
    }

    /**
     * Returns null for an unknown e-mail or a wrong password. On success it may write back a
     * bcrypt hash or a missing dbPath, and it returns the model with a fresh signed license token.
     */
    suspend fun validateLogin(email: String, password: String): UsersMasterModel? {
        val entity = registryDb.usersMasterDao().getByEmail(email) ?: return null
        var result: Boolean
        var updatedEntity = entity
        var shouldUpdate = false

        // Normalize PHP bcrypt ($2y$, $2b$) to Java format ($2a$) before checking
        val normalizedHash = when {
            // replaceFirst with string arguments is a literal replacement, so "$2y$10$..." becomes
            // "$2a$10$...". Only this local copy changes; the stored hash keeps its prefix.
            entity.password.startsWith("\$2y\$") -> entity.password.replaceFirst("\$2y\$", "\$2a\$")
            entity.password.startsWith("\$2b\$") -> entity.password.replaceFirst("\$2b\$", "\$2a\$")
            else -> entity.password
        }
        
        // Any bcrypt-style prefix selects the hash check. Any exception from a malformed hash
        // counts as a wrong password and does not propagate.
        if (normalizedHash.startsWith("\$2a\$") || normalizedHash.startsWith("\$2y\$") || normalizedHash.startsWith("\$2b\$")) {
            result = try {
                BCrypt.checkpw(password, normalizedHash)
            } catch (_: Throwable) {
                false
            }
            
            // After a successful hash check, a write happens only when dbPath had to be filled in.
            if (result) {
                updatedEntity = ensureDbPath(entity)
                if (updatedEntity.dbPath != entity.dbPath) {
                    shouldUpdate = true
                }
            }
        } else {
            // Plaintext fallback
            result = entity.password == password
            if (result) {
                // Automatically hash and save for security
                val hashed = BCrypt.hashpw(password, BCrypt.gensalt())
                updatedEntity = ensureDbPath(entity).copy(password = hashed)
                shouldUpdate = true
            }
        }
        
        // A failed login never reaches a write, because shouldUpdate is set only inside the
        // success branches.
        if (shouldUpdate) {
            registryDb.usersMasterDao().upsert(updatedEntity)
        }

        if (!result) return null
        
        // Claims come from the entity as just saved; a null type or expired becomes an empty
        // string in the token.
        val baseModel = updatedEntity.toModel()
        val tokenModel = baseModel.copy(
            licenseToken = createSignedLicenseToken(
                LicenseClaims(
                    email = updatedEntity.email,
                    uid = updatedEntity.uid,
                    type = updatedEntity.type.orEmpty(),
                    expired = updatedEntity.expired.orEmpty()
                )
            )
        )
        return tokenModel
    }

    suspend fun isEmailExists(email: String): Boolean {
        return registryDb.usersMasterDao().getByEmail(email) != null
    }

    /**
     * A failed login returns Triple(null, emptyList(), emptyList()), so callers can test the first
     * element alone.
     */
    suspend fun bootstrapLogin(email: String, password: String): Triple<UsersMasterModel?, List<UsersModel>, List<PerusahaanModel>> {
        // Validate credentials first
        val master = validateLogin(email, password) ?: return Triple(null, emptyList(), emptyList())
        // If the validated master has no token, one is regenerated from the registry row.
        val safeLicenseToken = master.licenseToken ?: refreshLicenseToken(master.email)?.licenseToken
        val safeMaster = master.copy(licenseToken = safeLicenseToken)

        // Get tenant's database and pull initial data
        val db = getTenantDb(master.email)
        val users = db?.userDao()?.getAllUsers()?.map { it.toModel() } ?: emptyList()
        val perusahaan = db?.perusahaanDao()?.getPerusahaan()?.toModel()
        
        // The company list has either no elements or exactly one.
        return Triple(
            safeMaster,
            users,
            if (perusahaan != null) listOf(perusahaan) else emptyList()
        )
    }

    /**
     * An unknown e-mail is ignored without error. The version is set to the current epoch
     * milliseconds along with the new type and expiry.
     */
    suspend fun updateSubscription(email: String, type: String, expired: String) {
        val entity = registryDb.usersMasterDao().getByEmail(email)
        if (entity != null) {
            val updated = ensureDbPath(entity).copy(type = type, expired = expired, version = System.currentTimeMillis())
            registryDb.usersMasterDao().upsert(updated)
        }
    }

    /**
     * Reads only; the token is built from the stored row and nothing is written back.
     */
    suspend fun refreshLicenseToken(email: String): UsersMasterModel? {
        val entity = registryDb.usersMasterDao().getByEmail(email) ?: return null
        val baseModel = entity.toModel()
        val licenseToken = createSignedLicenseToken(
            LicenseClaims(
                email = entity.email,
                uid = entity.uid,
                type = entity.type.orEmpty(),
                expired = entity.expired.orEmpty()
            )
        )
        return baseModel.copy(licenseToken = licenseToken)
    }

    /**
     * The password is stored exactly as given. If it has no bcrypt prefix, the next successful
     * validateLogin hashes it through the plaintext branch.
     */
    suspend fun updateMasterPassword(email: String, newPassword: String): Boolean {
        val entity = registryDb.usersMasterDao().getByEmail(email) ?: return false
        val updated = ensureDbPath(entity).copy(password = newPassword, version = System.currentTimeMillis())
        registryDb.usersMasterDao().upsert(updated)
        return true
    }

    suspend fun getAllTenants(): List<UsersMasterModel> {
        return registryDb.usersMasterDao().getAll().map { it.toModel() }
    }

    /**
     * Rows are chosen by selectAfter on the version column, which updateSubscription and
     * updateMasterPassword set to epoch milliseconds.
     */
    suspend fun getAfter(version: Long): List<UsersMasterModel> {
        return registryDb.usersMasterDao().selectAfter(version).map { it.toModel() }
    }

    suspend fun getByEmail(email: String): UsersMasterModel? {
        return registryDb.usersMasterDao().getByEmail(email)?.toModel()
    }

    /**
     * The cached database is closed first so its files are not held open while the folder is
     * deleted. The whole folder is removed only when dbPath is set and the file exists; the
     * registry row is deleted either way. Returns false only when the e-mail has no master row.
     */
    suspend fun deleteTenant(email: String): Boolean {
        val entity = registryDb.usersMasterDao().getByEmail(email) ?: return false
        closeTenantDb(email)
        entity.dbPath?.let { path ->
            val dbFile = File(path)
            if (dbFile.exists()) {
                val folder = dbFile.parentFile
                if (folder.exists()) {
                    folder.deleteRecursively()
                    println("Deleted tenant database directory: ${folder.absolutePath}")
                }
            }
        }
        registryDb.usersMasterDao().deleteByEmail(email)
        println("Deleted tenant from registry: $email")
        return true
    }

}
