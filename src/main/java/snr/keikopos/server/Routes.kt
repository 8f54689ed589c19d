package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.http.content.streamProvider
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveMultipart
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import java.io.File
import org.slf4j.LoggerFactory
import snr.keikopos.models.GenericResponse
import snr.keikopos.models.LoginBootstrapResponse
import snr.keikopos.models.LoginRequest
import snr.keikopos.models.toModel

internal val logger = LoggerFactory.getLogger("snr.keikopos.server.Routes")

fun Route.installRoutes(
    registryService: RegistryService,
    otpService: OtpService,
    baseDir: File,
    renewalService: RenewalService = RenewalService(baseDir)
) {
    get("/") {
        call.respondText("KeikoPOS Ktor Server is running")
    }

    get("/api/health") {
        call.respond(HttpStatusCode.OK, mapOf("status" to "ok"))
    }

    route("/api/admin") {
        get("/tenants", RoutesInstallRoutesClosure3x1(registryService))
        post("/update-subscription", RoutesInstallRoutesClosure3x2(registryService))
        post("/delete-tenant", RoutesInstallRoutesClosure3x3(registryService))
    }

    // ==================== SUBSCRIPTION & RENEWAL ROUTES ====================
    route("/api/renewal") {
        post("/request", RoutesInstallRoutesClosure4x1(registryService, renewalService))
        get("/status/{email}", RoutesInstallRoutesClosure4x2(renewalService))
        get("/list", RoutesInstallRoutesClosure4x3(renewalService))
        get("/{id}", RoutesInstallRoutesClosure4x4(renewalService))
        post("/{id}/approve", RoutesInstallRoutesClosure4x5(renewalService, registryService))
        post("/{id}/reject", RoutesInstallRoutesClosure4x6(renewalService))
        get("/stats", RoutesInstallRoutesClosure4x7(renewalService))
    }

    // ==================== DATABASE UPLOAD ====================
    post("/api/upload-database") {
        val email = call.request.queryParameters["email"]
        if (email == null) {
            call.respond(HttpStatusCode.BadRequest, GenericResponse(false, "Email is required"))
            return@post
        }

        val sanitizedEmail = registryService.sanitizeEmail(email)
        // The folder of the live file that getTenantDb opens; a tenant that is not registered gets the derived one
        val tenantFolder = registryService.getByEmail(email)?.dbPath?.let { File(it).parentFile } ?: File(baseDir, sanitizedEmail)
        if (!tenantFolder.exists()) tenantFolder.mkdirs()

        val stagingFile = File(tenantFolder, "keikopos_staging.db")
        // Clean up any previous staging file
        if (stagingFile.exists()) stagingFile.delete()

        try {
            val multipart = call.receiveMultipart()
            var fileReceived = false

            multipart.forEachPart { part ->
                when (part) {
                    is PartData.FileItem -> {
                        part.streamProvider().use { input ->
                            stagingFile.outputStream().buffered().use { output ->
                                input.copyTo(output)
                            }
                        }
                        fileReceived = true
                    }
                    else -> {}
                }
                part.dispose()
            }

            if (!fileReceived) {
                call.respond(HttpStatusCode.BadRequest, GenericResponse(false, "No file found in multipart request"))
                return@post
            }

            // 1. Guard: Check for 0-byte files
            val fileSize = stagingFile.length()
            if (fileSize == 0L) {
                stagingFile.delete()
                call.respond(HttpStatusCode.BadRequest, GenericResponse(false, "Uploaded file is empty (0 bytes)"))
                return@post
            }

            // 2. Guard: Verify database integrity by opening it
            try {
                val db = snr.keikopos.db.getDatabaseBuilder(stagingFile.absolutePath).build()
                try {
                    // Quick test query to verify DB is not corrupted
                    db.tenantInfoDao().selectAll()
                } finally {
                    db.close()
                }
            } catch (e: Exception) {
                val errorMsg = e.message ?: "Unknown error during integrity check"
                logger.warn("Integrity check failed for {}: {}", email, errorMsg)
                stagingFile.delete()
                call.respond(HttpStatusCode.BadRequest, GenericResponse(false, "Database integrity check failed: $errorMsg"))
                return@post
            }

            // 3. Atomic swap: close old connection, back up old DB, move staging to live
            registryService.closeTenantDb(email)

            val liveFile = File(tenantFolder, "keikopos.db")
            if (liveFile.exists()) {
                val backupFile = File(tenantFolder, "keikopos_backup_${System.currentTimeMillis()}.db")
                // Rename is atomic on most filesystems
                if (!liveFile.renameTo(backupFile)) {
                    // Fallback: copy then delete
                    liveFile.copyTo(backupFile, overwrite = true)
                    liveFile.delete()
                }
            }

            // Move staging to live (atomic rename)
            val swapped = stagingFile.renameTo(liveFile)
            if (!swapped) {
                // Fallback if rename fails
                stagingFile.copyTo(liveFile, overwrite = true)
                stagingFile.delete()
            }

            logger.info("[{}] DB Swapped ({} KB)", email, fileSize / 1024)
            call.respond(HttpStatusCode.OK, GenericResponse(true, "Database uploaded and swapped successfully (${fileSize / 1024} KB)"))
        } catch (e: Exception) {
            logger.error("Critical upload failure for {}: {}", email, e.message)
            logger.error("Upload failure details:", e)
            call.respond(HttpStatusCode.InternalServerError, GenericResponse(false, "Upload failed: ${e.message}"))
        }
    }

    // ==================== MASTER USER ROUTES ====================
    route("/api/UsersMaster") {
        post("/send-otp", RoutesInstallRoutesClosure6x1(otpService))
        get("/Sync", RoutesInstallRoutesClosure6x2(registryService))
        get("/Email/{email}", RoutesInstallRoutesClosure6x3(registryService))
        post("/verify-otp", RoutesInstallRoutesClosure6x4(otpService))
        post("/register-with-otp", RoutesInstallRoutesClosure6x5(otpService, registryService))
    }

    // ==================== AUTH ROUTES ====================
    route("/api/Auth") {
        post("/login-master", RoutesInstallRoutesClosure7x1(registryService))
        post("/reset-password-request", RoutesInstallRoutesClosure7x2(registryService, otpService))
        post("/reset-password", RoutesInstallRoutesClosure7x3(otpService, registryService))
        post("/update-subscription", RoutesInstallRoutesClosure7x4(registryService))
        post("/refresh-license", RoutesInstallRoutesClosure7x5(registryService))
    }

    // ==================== PER-TENANT ROUTES ====================
    route("/{email}") {
        get("/status", RoutesInstallRoutesClosure8x1(registryService))

        route("/api") {
            route("/{entity}") {
                get("/Sync", RoutesInstallRoutesClosure8x2x1x1(registryService))
            }

            get("/Users", RoutesInstallRoutesClosure8x2x2(registryService))
            get("/Perusahaan", RoutesInstallRoutesClosure8x2x3(registryService))
            get("/HakAkses", RoutesInstallRoutesClosure8x2x4(registryService))

            post("/HakAkses", RoutesInstallRoutesClosure8x2x5(registryService))
            post("/Perusahaan", RoutesInstallRoutesClosure8x2x6(registryService))

            post("/SyncBatch", RoutesInstallRoutesClosure8x2x7(registryService))

            // Barang Routes
            route("/Barang") {
                get(RoutesInstallRoutesClosure8x2x8x1(registryService))
                get("/VList", RoutesInstallRoutesClosure8x2x8x2(registryService))
                get("/VByKode/{kode}", RoutesInstallRoutesClosure8x2x8x3(registryService))
                get("/Paged", RoutesInstallRoutesClosure8x2x8x4(registryService))
                get("/Filtered", RoutesInstallRoutesClosure8x2x8x5(registryService))
                get("/Count", RoutesInstallRoutesClosure8x2x8x6(registryService))
                get("/TotalCount", RoutesInstallRoutesClosure8x2x8x7(registryService))
                get("/Kode/{kode}", RoutesInstallRoutesClosure8x2x8x8(registryService))
                post(RoutesInstallRoutesClosure8x2x8x9(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x8x10(registryService))
                delete("/{id}", RoutesInstallRoutesClosure8x2x8x11(registryService))
            }

            // BarangMultiPrice Routes
            route("/BarangMultiPrice") {
                get("/Barang/{kode}", RoutesInstallRoutesClosure8x2x9x1(registryService))
                post(RoutesInstallRoutesClosure8x2x9x2(registryService))
            }

            // BarangVarian Routes
            route("/BarangVarian") {
                get("/Barang/{kode}", RoutesInstallRoutesClosure8x2x10x1(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x10x2(registryService))
            }

            // Customer Routes
            route("/Customer") {
                get(RoutesInstallRoutesClosure8x2x11x1(registryService))
                get("/Paged", RoutesInstallRoutesClosure8x2x11x2(registryService))
                get("/Filtered", RoutesInstallRoutesClosure8x2x11x3(registryService))
                get("/Count", RoutesInstallRoutesClosure8x2x11x4(registryService))
                get("/Kode/{kode}", RoutesInstallRoutesClosure8x2x11x5(registryService))
                post(RoutesInstallRoutesClosure8x2x11x6(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x11x7(registryService))
                delete("/{id}", RoutesInstallRoutesClosure8x2x11x8(registryService))
            }

            // Supplier Routes
            route("/Supplier") {
                get(RoutesInstallRoutesClosure8x2x12x1(registryService))
                get("/Paged", RoutesInstallRoutesClosure8x2x12x2(registryService))
                get("/Filtered", RoutesInstallRoutesClosure8x2x12x3(registryService))
                get("/Count", RoutesInstallRoutesClosure8x2x12x4(registryService))
                get("/Kode/{kode}", RoutesInstallRoutesClosure8x2x12x5(registryService))
                post(RoutesInstallRoutesClosure8x2x12x6(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x12x7(registryService))
                delete("/{id}", RoutesInstallRoutesClosure8x2x12x8(registryService))
            }

            // Jual Routes
            route("/Jual") {
                get(RoutesInstallRoutesClosure8x2x13x1(registryService))
                post(RoutesInstallRoutesClosure8x2x13x2(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x13x3(registryService))
                delete("/{id}", RoutesInstallRoutesClosure8x2x13x4(registryService))
            }

            // JualVoid Routes
            route("/JualVoid") {
                post(RoutesInstallRoutesClosure8x2x14x1(registryService))
            }

            get("/JualDetail", RoutesInstallRoutesClosure8x2x15(registryService))
            post("/JualDetail/Batch", RoutesInstallRoutesClosure8x2x16(registryService))
            get("/JualHead/Paged", RoutesInstallRoutesClosure8x2x17(registryService))

            // Beli Routes
            route("/Beli") {
                get(RoutesInstallRoutesClosure8x2x18x1(registryService))
                post(RoutesInstallRoutesClosure8x2x18x2(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x18x3(registryService))
                delete("/{id}", RoutesInstallRoutesClosure8x2x18x4(registryService))
            }

            get("/BeliDetail", RoutesInstallRoutesClosure8x2x19(registryService))
            post("/BeliDetail/Batch", RoutesInstallRoutesClosure8x2x20(registryService))
            get("/BeliHead/Paged", RoutesInstallRoutesClosure8x2x21(registryService))

            // User Routes
            route("/User") {
                get(RoutesInstallRoutesClosure8x2x22x1(registryService))
                get("/Active", RoutesInstallRoutesClosure8x2x22x2(registryService))
                post(RoutesInstallRoutesClosure8x2x22x3(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x22x4(registryService))
            }

            // Biaya Routes
            route("/Biaya") {
                get(RoutesInstallRoutesClosure8x2x23x1(registryService))
                get("/Filtered", RoutesInstallRoutesClosure8x2x23x2(registryService))
                post(RoutesInstallRoutesClosure8x2x23x3(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x23x4(registryService))
            }

            // Lookup Routes (jenis, lokasi)
            route("/jenis") {
                get(RoutesInstallRoutesClosure8x2x24x1(registryService))
            }
            route("/lokasi") {
                get(RoutesInstallRoutesClosure8x2x25x1(registryService))
                post(RoutesInstallRoutesClosure8x2x25x2(registryService))
                delete("/{id}", RoutesInstallRoutesClosure8x2x25x3(registryService))
            }

            // EDC Routes
            route("/EDC") {
                get(RoutesInstallRoutesClosure8x2x26x1(registryService))
            }

            // BiayaOperasional Routes
            route("/BiayaOperasional") {
                get("/Paged", RoutesInstallRoutesClosure8x2x27x1(registryService))
                post(RoutesInstallRoutesClosure8x2x27x2(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x27x3(registryService))
            }

            // Stock Routes
            route("/Stock") {
                post(RoutesInstallRoutesClosure8x2x28x1(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x28x2(registryService))
            }

            // StockUse Routes
            route("/StockUse") {
                get("/Paged", RoutesInstallRoutesClosure8x2x29x1(registryService))
                post(RoutesInstallRoutesClosure8x2x29x2(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x29x3(registryService))
                delete("/{id}", RoutesInstallRoutesClosure8x2x29x4(registryService))
                post("/Undelete/{id}", RoutesInstallRoutesClosure8x2x29x5(registryService))
            }

            // ReturJual Routes
            route("/ReturJual") {
                get("/Paged", RoutesInstallRoutesClosure8x2x30x1(registryService))
                get("/Details/{noTrx}", RoutesInstallRoutesClosure8x2x30x2(registryService))
                post("/Details/Batch", RoutesInstallRoutesClosure8x2x30x3(registryService))
                post(RoutesInstallRoutesClosure8x2x30x4(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x30x5(registryService))
                delete("/{noTrx}", RoutesInstallRoutesClosure8x2x30x6(registryService))
                post("/Undelete/{noTrx}", RoutesInstallRoutesClosure8x2x30x7(registryService))
            }

            // ReturBeli Routes
            route("/ReturBeli") {
                get("/Paged", RoutesInstallRoutesClosure8x2x31x1(registryService))
                get("/Details/{noTrx}", RoutesInstallRoutesClosure8x2x31x2(registryService))
                post("/Details/Batch", RoutesInstallRoutesClosure8x2x31x3(registryService))
                post(RoutesInstallRoutesClosure8x2x31x4(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x31x5(registryService))
                delete("/{noTrx}", RoutesInstallRoutesClosure8x2x31x6(registryService))
                post("/Undelete/{noTrx}", RoutesInstallRoutesClosure8x2x31x7(registryService))
            }

            // Hutang Routes
            route("/Hutang") {
                get("/Paged", RoutesInstallRoutesClosure8x2x32x1(registryService))
                post(RoutesInstallRoutesClosure8x2x32x2(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x32x3(registryService))
            }

            // Piutang Routes
            route("/Piutang") {
                get("/Paged", RoutesInstallRoutesClosure8x2x33x1(registryService))
                post(RoutesInstallRoutesClosure8x2x33x2(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x33x3(registryService))
            }

            // TransferStock Routes
            route("/TransferStock") {
                get(RoutesInstallRoutesClosure8x2x34x1(registryService))
                get("/Paged", RoutesInstallRoutesClosure8x2x34x2(registryService))
                get("/Details/{noTrx}", RoutesInstallRoutesClosure8x2x34x3(registryService))
                post(RoutesInstallRoutesClosure8x2x34x4(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x34x5(registryService))
                delete("/{id}", RoutesInstallRoutesClosure8x2x34x6(registryService))
                post("/Undelete/{id}", RoutesInstallRoutesClosure8x2x34x7(registryService))
            }

            // StockOpname Routes
            route("/StockOpname") {
                get("/Paged", RoutesInstallRoutesClosure8x2x35x1(registryService))
                post(RoutesInstallRoutesClosure8x2x35x2(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x35x3(registryService))
                delete("/{id}", RoutesInstallRoutesClosure8x2x35x4(registryService))
                post("/Undelete/{id}", RoutesInstallRoutesClosure8x2x35x5(registryService))
            }

            // BarangStok Route
            route("/BarangStok") {
                get("/PagedStokAkhir", RoutesInstallRoutesClosure8x2x36x1(registryService))
            }

            // BoundedDevice Routes
            route("/BoundedDevice") {
                get(RoutesInstallRoutesClosure8x2x37x1(registryService))
                get("/Check/{deviceId}", RoutesInstallRoutesClosure8x2x37x2(registryService))
                get("/ByTerminal/{terminalId}", RoutesInstallRoutesClosure8x2x37x3(registryService))
                post(RoutesInstallRoutesClosure8x2x37x4(registryService))
            }

            // Jurnal Routes
            route("/Jurnal") {
                get("/Paged", RoutesInstallRoutesClosure8x2x38x1(registryService))
                get("/Details/{headId}", RoutesInstallRoutesClosure8x2x38x2(registryService))
                post(RoutesInstallRoutesClosure8x2x38x3(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x38x4(registryService))
                get("/Sync", RoutesInstallRoutesClosure8x2x38x5(registryService))
            }

            // Akun Routes
            route("/Akun") {
                post(RoutesInstallRoutesClosure8x2x39x1(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x39x2(registryService))
                get("/Sync", RoutesInstallRoutesClosure8x2x39x3(registryService))
            }

            // AkunCategory Routes
            route("/AkunCategory") {
                post(RoutesInstallRoutesClosure8x2x40x1(registryService))
                get("/Sync", RoutesInstallRoutesClosure8x2x40x2(registryService))
            }

            // AkunGroup Routes
            route("/AkunGroup") {
                post(RoutesInstallRoutesClosure8x2x41x1(registryService))
                get("/Sync", RoutesInstallRoutesClosure8x2x41x2(registryService))
            }

            // AkunHeader Routes
            route("/AkunHeader") {
                post(RoutesInstallRoutesClosure8x2x42x1(registryService))
                get("/Sync", RoutesInstallRoutesClosure8x2x42x2(registryService))
            }

            // ConnectedAccount Routes
            route("/ConnectedAccount") {
                post(RoutesInstallRoutesClosure8x2x43x1(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x43x2(registryService))
                get("/Sync", RoutesInstallRoutesClosure8x2x43x3(registryService))
            }

            // KasKeluar Routes
            route("/KasKeluar") {
                get("/Paged", RoutesInstallRoutesClosure8x2x44x1(registryService))
                post(RoutesInstallRoutesClosure8x2x44x2(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x44x3(registryService))
                get("/Sync", RoutesInstallRoutesClosure8x2x44x4(registryService))
            }

            // KasMasuk Routes
            route("/KasMasuk") {
                get("/Paged", RoutesInstallRoutesClosure8x2x45x1(registryService))
                post(RoutesInstallRoutesClosure8x2x45x2(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x45x3(registryService))
                get("/Sync", RoutesInstallRoutesClosure8x2x45x4(registryService))
            }

            // R_Sales_DailyUser Routes
            route("/R_Sales_DailyUser") {
                get(RoutesInstallRoutesClosure8x2x46x1(registryService))
                post("/{id}", RoutesInstallRoutesClosure8x2x46x2(registryService))
                get("/Sync", RoutesInstallRoutesClosure8x2x46x3(registryService))
            }

            // Dashboard Route
            get("/Dashboard", RoutesInstallRoutesClosure8x2x47(registryService))

            // ==================== MANUFACTURING ROUTES ====================
            // BillOfMaterials
            route("/BillOfMaterials") {
                get(RoutesInstallRoutesClosure8x2x48x1(registryService))
                post(RoutesInstallRoutesClosure8x2x48x2(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x48x3(registryService))
            }

            // ProductionOrder
            route("/ProductionOrder") {
                get(RoutesInstallRoutesClosure8x2x49x1(registryService))
                get("/Sync", RoutesInstallRoutesClosure8x2x49x2(registryService))
                post(RoutesInstallRoutesClosure8x2x49x3(registryService))
            }

            // ProductionMaterialUse
            route("/ProductionMaterialUse") {
                get(RoutesInstallRoutesClosure8x2x50x1(registryService))
                get("/Sync", RoutesInstallRoutesClosure8x2x50x2(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x50x3(registryService))
            }

            // ProductionResult
            route("/ProductionResult") {
                get(RoutesInstallRoutesClosure8x2x51x1(registryService))
                get("/Sync", RoutesInstallRoutesClosure8x2x51x2(registryService))
                post(RoutesInstallRoutesClosure8x2x51x3(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x51x4(registryService))
            }

            // ProductionOverheadCost
            route("/ProductionOverheadCost") {
                get("/ByNoSpk/{noSpk}", RoutesInstallRoutesClosure8x2x52x1(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x52x2(registryService))
            }

            // Rekanan Routes
            route("/Rekanan") {
                get("/All", RoutesInstallRoutesClosure8x2x53x1(registryService))
                post("/Batch", RoutesInstallRoutesClosure8x2x53x2(registryService))
            }
        }
    }
}

// Validates the master login and responds with the tenant's users, company and access rights
internal suspend fun ApplicationCall.respondBootstrapLogin(registryService: RegistryService, req: LoginRequest) {
    val user = registryService.validateLogin(req.email, req.password)
    if (user == null) {
        respond(HttpStatusCode.Unauthorized, LoginBootstrapResponse(false, "Email atau Password salah"))
        return
    }

    val tenantDb = registryService.getTenantDb(req.email)
    val users = tenantDb?.userDao()?.getAllUsers()?.map { it.toModel() } ?: emptyList()
    val perusahaan = tenantDb?.perusahaanDao()?.getPerusahaan()?.let { listOf(it.toModel()) } ?: emptyList()
    val hakAkses = tenantDb?.hakAksesDao()?.getAllHakAkses()?.map { it.toModel() } ?: emptyList()

    respond(
        LoginBootstrapResponse(
            true,
            null,
            createAuthToken(user),
            user,
            users,
            perusahaan,
            hakAkses,
            users.isNotEmpty(),
            true,
            null
        )
    )
}

// Checks the Bearer token in the Authorization header against the tenant email
internal fun ApplicationCall.requireValidAuth(email: String): Boolean {
    val header = request.headers["Authorization"] ?: return false
    val token = header.removePrefix("Bearer ").trim()
    return verifyAuthToken(token, email)
}
