/*
 * Registers the server's HTTP routes: a root and health check, then admin, renewal, master-user,
 * auth and a large per-tenant tree under /{email}/api, each bound to a handler object built from
 * RegistryService, OtpService or RenewalService. Most routes delegate fully to their handler.
 * Database upload is the one route with logic written inline. It streams a multipart file to a
 * staging file in the tenant folder and rejects empty or unopenable databases. It then closes the
 * tenant's open connection, moves the live file to a timestamped backup and puts the staging file
 * in its place. Two helpers at the end build the bootstrap login response and check a Bearer token
 * against a tenant email.
 */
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

/**
 * Top-level logger looked up by a fixed name, because a file-level function has no enclosing class
 * to pass to getLogger; internal makes it usable from other files in the module.
 */
internal val logger = LoggerFactory.getLogger("snr.keikopos.server.Routes")

/**
 * When no RenewalService is passed, a new one is built from baseDir on each call, so installing
 * the routes twice that way gives two separate instances.
 */
fun Route.installRoutes(
    registryService: RegistryService,
    otpService: OtpService,
    baseDir: File,
    renewalService: RenewalService = RenewalService(baseDir)
) {
    get("/") {
        // Plain-text response that touches no service, so it succeeds even when no tenant database
        // can be opened.
        call.respondText("KeikoPOS Ktor Server is running")
    }

    get("/api/health") {
        // Also independent of every service; it reports only that the HTTP layer answers.
        call.respond(HttpStatusCode.OK, mapOf("status" to "ok"))
    }

    // Admin actions are built only on RegistryService and are reached without the /{email} tenant
    // prefix.
    route("/api/admin") {
        get("/tenants", GetAdminTenantsHandler(registryService))
        // The admin update-subscription path has its own handler class, separate from the one
        // under /api/Auth with the same path.
        post("/update-subscription", PostAdminUpdateSubscriptionHandler(registryService))
        post("/delete-tenant", PostAdminDeleteTenantHandler(registryService))
    }

    // ==================== SUBSCRIPTION & RENEWAL ROUTES ====================
    route("/api/renewal") {
        // "/{id}" is declared before "/stats", but Ktor scores constant path segments above
        // parameter segments, so "/list" and "/stats" still match literally and never reach
        // GetRenewalHandler.
        post("/request", PostRenewalRequestHandler(registryService, renewalService))
        get("/status/{email}", GetRenewalStatusHandler(renewalService))
        get("/list", GetRenewalListHandler(renewalService))
        get("/{id}", GetRenewalHandler(renewalService))
        // Approve receives RegistryService as well as RenewalService, while reject is given only
        // RenewalService.
        post("/{id}/approve", PostRenewalApproveHandler(renewalService, registryService))
        post("/{id}/reject", PostRenewalRejectHandler(renewalService))
        get("/stats", GetRenewalStatsHandler(renewalService))
    }

    // ==================== DATABASE UPLOAD ====================
    post("/api/upload-database") {
        // The tenant is named by the email query parameter, not by a path segment like the
        // per-tenant routes.
        val email = call.request.queryParameters["email"]
        // return@post leaves only this route's lambda; the 400 is the whole response.
        if (email == null) {
            call.respond(HttpStatusCode.BadRequest, GenericResponse(false, "Email is required"))
            return@post
        }

        // The sanitized form is used only when the email has no registry entry, to derive the
        // fallback folder under baseDir.
        val sanitizedEmail = registryService.sanitizeEmail(email)
        // The folder of the live file that getTenantDb opens; a tenant that is not registered gets the derived one
        val tenantFolder = registryService.getByEmail(email)?.dbPath?.let { File(it).parentFile } ?: File(baseDir, sanitizedEmail)
        // mkdirs also creates missing parents. If it fails, the staging write below throws inside
        // the try and the client gets a 500.
        if (!tenantFolder.exists()) tenantFolder.mkdirs()

        // The upload is written to a separate file beside the live one, so the live database stays
        // untouched until every check passes. Keeping it in the same folder lets the later rename
        // stay on one filesystem.
        val stagingFile = File(tenantFolder, "keikopos_staging.db")
        // Clean up any previous staging file
        if (stagingFile.exists()) stagingFile.delete()

        // This try covers receiving, checking and swapping; any exception that escapes the inner
        // checks ends in the 500 response at the bottom.
        try {
            val multipart = call.receiveMultipart()
            // Set from inside the forEachPart lambda; only a FileItem part sets it, so plain form
            // fields alone leave it false.
            var fileReceived = false

            // Every file part is written to the same staging file, and outputStream truncates it
            // first. With two file parts, only the second one's bytes remain.
            multipart.forEachPart { part ->
                when (part) {
                    is PartData.FileItem -> {
                        // Both use blocks close their streams even if copyTo throws, so the
                        // staging file is not left open when the outer catch runs.
                        part.streamProvider().use { input ->
                            stagingFile.outputStream().buffered().use { output ->
                                input.copyTo(output)
                            }
                        }
                        fileReceived = true
                    }
                    else -> {}
                }
                // Each part is disposed after handling, form fields included, so request resources
                // are released part by part.
                part.dispose()
            }

            // With no file part the staging file was never created, because the one from an
            // earlier upload was deleted above.
            if (!fileReceived) {
                call.respond(HttpStatusCode.BadRequest, GenericResponse(false, "No file found in multipart request"))
                return@post
            }

            // 1. Guard: Check for 0-byte files
            val fileSize = stagingFile.length()
            // An empty file part still sets fileReceived, so this separate size check is needed.
            // It deletes the staging file before replying.
            if (fileSize == 0L) {
                stagingFile.delete()
                call.respond(HttpStatusCode.BadRequest, GenericResponse(false, "Uploaded file is empty (0 bytes)"))
                return@post
            }

            // 2. Guard: Verify database integrity by opening it
            try {
                // The staging file is opened with the same database builder used for tenant
                // databases. One query on the tenant info table must succeed, so any exception
                // from building, querying or closing rejects the upload.
                val db = snr.keikopos.db.getDatabaseBuilder(stagingFile.absolutePath).build()
                try {
                    // Quick test query to verify DB is not corrupted
                    db.tenantInfoDao().selectAll()
                } finally {
                    // Closing in finally releases the handle on the staging file before it is
                    // deleted below or renamed into place.
                    db.close()
                }
            } catch (e: Exception) {
                // Some exceptions carry no message; the fixed text keeps the log line and the
                // response from showing "null".
                val errorMsg = e.message ?: "Unknown error during integrity check"
                logger.warn("Integrity check failed for {}: {}", email, errorMsg)
                stagingFile.delete()
                call.respond(HttpStatusCode.BadRequest, GenericResponse(false, "Database integrity check failed: $errorMsg"))
                return@post
            }

            // 3. Atomic swap: close old connection, back up old DB, move staging to live
            registryService.closeTenantDb(email)

            // The live database is always named keikopos.db inside the tenant folder chosen above.
            val liveFile = File(tenantFolder, "keikopos.db")
            if (liveFile.exists()) {
                // Each successful upload that finds a live file leaves one more timestamped
                // backup; this route never removes old backups.
                val backupFile = File(tenantFolder, "keikopos_backup_${System.currentTimeMillis()}.db")
                // Rename is atomic on most filesystems
                if (!liveFile.renameTo(backupFile)) {
                    // Fallback: copy then delete
                    liveFile.copyTo(backupFile, overwrite = true)
                    // The result of delete is not checked. If the old file survives, the staging
                    // rename below can fail, and its copy fallback then overwrites the old file's
                    // contents.
                    liveFile.delete()
                }
            }

            // Move staging to live (atomic rename)
            val swapped = stagingFile.renameTo(liveFile)
            // renameTo returns false instead of throwing, so the fallback runs on failure. copyTo
            // with overwrite then replaces the live file's contents in place.
            if (!swapped) {
                // Fallback if rename fails
                stagingFile.copyTo(liveFile, overwrite = true)
                // After a copy, the staging file would otherwise stay behind until the next upload
                // deletes it.
                stagingFile.delete()
            }

            // Integer division rounds down: 1,500 bytes logs as 1 KB, and anything under 1,024
            // bytes logs as 0 KB.
            logger.info("[{}] DB Swapped ({} KB)", email, fileSize / 1024)
            // The reported size is the byte count of the staging file measured before the swap,
            // not a fresh read of the live file.
            call.respond(HttpStatusCode.OK, GenericResponse(true, "Database uploaded and swapped successfully (${fileSize / 1024} KB)"))
        } catch (e: Exception) {
            // Two log entries are written: a short line with only the message, then one carrying
            // the full stack trace.
            logger.error("Critical upload failure for {}: {}", email, e.message)
            logger.error("Upload failure details:", e)
            // The exception message is sent back in the response body and may be null, which shows
            // as "null" in the text.
            call.respond(HttpStatusCode.InternalServerError, GenericResponse(false, "Upload failed: ${e.message}"))
        }
    }

    // ==================== MASTER USER ROUTES ====================
    route("/api/UsersMaster") {
        // Sending and verifying an OTP need only OtpService; registration below also needs
        // RegistryService to create the account.
        post("/send-otp", PostUsersMasterSendOtpHandler(otpService))
        get("/Sync", GetUsersMasterSyncHandler(registryService))
        get("/Email/{email}", GetUsersMasterByEmailHandler(registryService))
        post("/verify-otp", PostUsersMasterVerifyOtpHandler(otpService))
        // Registration depends on OTP state, so it uses both services, unlike the verify route
        // above.
        post("/register-with-otp", PostUsersMasterRegisterWithOtpHandler(otpService, registryService))
    }

    // ==================== AUTH ROUTES ====================
    route("/api/Auth") {
        // Login, subscription update and license refresh use only RegistryService; both
        // password-reset steps also need OtpService.
        post("/login-master", PostAuthLoginMasterHandler(registryService))
        post("/reset-password-request", PostAuthResetPasswordRequestHandler(registryService, otpService))
        post("/reset-password", PostAuthResetPasswordHandler(otpService, registryService))
        // This path repeats one under /api/admin but is bound to a different handler class.
        post("/update-subscription", PostAuthUpdateSubscriptionHandler(registryService))
        post("/refresh-license", PostAuthRefreshLicenseHandler(registryService))
    }

    // ==================== PER-TENANT ROUTES ====================
    route("/{email}") {
        get("/status", GetTenantStatusHandler(registryService))

        // Every route below sits under /{email}/api, so each handler can read the email path
        // parameter to pick its tenant.
        route("/api") {
            // A generic Sync route for any entity name. Entities with their own "/Sync" route
            // below, such as Jurnal or Akun, match that constant path first and never reach this
            // handler.
            route("/{entity}") {
                get("/Sync", GetEntitySyncHandler(registryService))
            }

            get("/Users", GetUsersHandler(registryService))
            get("/Perusahaan", GetPerusahaanHandler(registryService))
            get("/HakAkses", GetHakAksesHandler(registryService))

            // Writes for company and access rights. Their GETs above return the same three lists
            // that respondBootstrapLogin sends at login.
            post("/HakAkses", PostHakAksesHandler(registryService))
            post("/Perusahaan", PostPerusahaanHandler(registryService))

            // One batch endpoint for the whole tenant, separate from the per-entity "/Batch"
            // routes below.
            post("/SyncBatch", PostSyncBatchHandler(registryService))

            // Barang Routes
            route("/Barang") {
                get(GetBarangHandler(registryService))
                get("/VList", GetBarangVListHandler(registryService))
                get("/VByKode/{kode}", GetBarangVByKodeHandler(registryService))
                get("/Paged", GetBarangPagedHandler(registryService))
                get("/Filtered", GetBarangFilteredHandler(registryService))
                get("/Count", GetBarangCountHandler(registryService))
                get("/TotalCount", GetBarangTotalCountHandler(registryService))
                get("/Kode/{kode}", GetBarangByKodeHandler(registryService))
                // get or post without a path binds to the route's own path, for example POST
                // /{email}/api/Barang.
                post(PostBarangHandler(registryService))
                post("/Batch", PostBarangBatchHandler(registryService))
                // Delete takes the record id as a path segment; the lookups above use the kode
                // segment instead.
                delete("/{id}", DeleteBarangHandler(registryService))
            }

            // BarangMultiPrice Routes
            route("/BarangMultiPrice") {
                get("/Barang/{kode}", GetBarangMultiPriceByBarangHandler(registryService))
                // BarangMultiPrice has no batch or delete route; a single POST is its only write.
                post(PostBarangMultiPriceHandler(registryService))
            }

            // BarangVarian Routes
            route("/BarangVarian") {
                get("/Barang/{kode}", GetBarangVarianByBarangHandler(registryService))
                // BarangVarian is written only in batches; there is no single-item POST.
                post("/Batch", PostBarangVarianBatchHandler(registryService))
            }

            // Customer Routes
            route("/Customer") {
                get(GetCustomerHandler(registryService))
                get("/Paged", GetCustomerPagedHandler(registryService))
                get("/Filtered", GetCustomerFilteredHandler(registryService))
                get("/Count", GetCustomerCountHandler(registryService))
                get("/Kode/{kode}", GetCustomerByKodeHandler(registryService))
                // Customer mirrors the Barang layout: single POST, Batch POST and delete by id.
                post(PostCustomerHandler(registryService))
                post("/Batch", PostCustomerBatchHandler(registryService))
                delete("/{id}", DeleteCustomerHandler(registryService))
            }

            // Supplier Routes
            route("/Supplier") {
                get(GetSupplierHandler(registryService))
                get("/Paged", GetSupplierPagedHandler(registryService))
                get("/Filtered", GetSupplierFilteredHandler(registryService))
                get("/Count", GetSupplierCountHandler(registryService))
                get("/Kode/{kode}", GetSupplierByKodeHandler(registryService))
                post(PostSupplierHandler(registryService))
                post("/Batch", PostSupplierBatchHandler(registryService))
                delete("/{id}", DeleteSupplierHandler(registryService))
            }

            // Jual Routes
            route("/Jual") {
                get(GetJualHandler(registryService))
                post(PostJualHandler(registryService))
                post("/Batch", PostJualBatchHandler(registryService))
                delete("/{id}", DeleteJualHandler(registryService))
            }

            // JualVoid Routes
            route("/JualVoid") {
                // JualVoid accepts only a POST; there is no read route for voids here.
                post(PostJualVoidHandler(registryService))
            }

            get("/JualDetail", GetJualDetailHandler(registryService))
            // Sales lines are read and batch-written on flat paths outside the /Jual route block.
            post("/JualDetail/Batch", PostJualDetailBatchHandler(registryService))
            get("/JualHead/Paged", GetJualHeadPagedHandler(registryService))

            // Beli Routes
            route("/Beli") {
                get(GetBeliHandler(registryService))
                post(PostBeliHandler(registryService))
                post("/Batch", PostBeliBatchHandler(registryService))
                delete("/{id}", DeleteBeliHandler(registryService))
            }

            get("/BeliDetail", GetBeliDetailHandler(registryService))
            post("/BeliDetail/Batch", PostBeliDetailBatchHandler(registryService))
            get("/BeliHead/Paged", GetBeliHeadPagedHandler(registryService))

            // User Routes
            route("/User") {
                get(GetUserHandler(registryService))
                get("/Active", GetUserActiveHandler(registryService))
                post(PostUserHandler(registryService))
                post("/Batch", PostUserBatchHandler(registryService))
            }

            // Biaya Routes
            route("/Biaya") {
                get(GetBiayaHandler(registryService))
                get("/Filtered", GetBiayaFilteredHandler(registryService))
                post(PostBiayaHandler(registryService))
                post("/Batch", PostBiayaBatchHandler(registryService))
            }

            // Lookup Routes (jenis, lokasi)
            route("/jenis") {
                get(GetJenisHandler(registryService))
            }
            // jenis is read-only here, while lokasi also accepts a POST and a delete by id.
            route("/lokasi") {
                get(GetLokasiHandler(registryService))
                post(PostLokasiHandler(registryService))
                delete("/{id}", DeleteLokasiHandler(registryService))
            }

            // EDC Routes
            route("/EDC") {
                get(GetEDCHandler(registryService))
            }

            // BiayaOperasional Routes
            route("/BiayaOperasional") {
                get("/Paged", GetBiayaOperasionalPagedHandler(registryService))
                post(PostBiayaOperasionalHandler(registryService))
                post("/Batch", PostBiayaOperasionalBatchHandler(registryService))
            }

            // Stock Routes
            route("/Stock") {
                post(PostStockHandler(registryService))
                post("/Batch", PostStockBatchHandler(registryService))
            }

            // StockUse Routes
            route("/StockUse") {
                get("/Paged", GetStockUsePagedHandler(registryService))
                post(PostStockUseHandler(registryService))
                post("/Batch", PostStockUseBatchHandler(registryService))
                delete("/{id}", DeleteStockUseHandler(registryService))
                // Undelete is a POST on its own path, paired with the delete by id above it.
                post("/Undelete/{id}", PostStockUseUndeleteHandler(registryService))
            }

            // ReturJual Routes
            route("/ReturJual") {
                get("/Paged", GetReturJualPagedHandler(registryService))
                get("/Details/{noTrx}", GetReturJualDetailsHandler(registryService))
                // "/Details/Batch" and "/Batch" are different constant paths, so detail batches
                // and header batches reach separate handlers.
                post("/Details/Batch", PostReturJualDetailsBatchHandler(registryService))
                post(PostReturJualHandler(registryService))
                post("/Batch", PostReturJualBatchHandler(registryService))
                // ReturJual deletes and undeletes by the noTrx segment rather than a numeric id.
                delete("/{noTrx}", DeleteReturJualHandler(registryService))
                post("/Undelete/{noTrx}", PostReturJualUndeleteHandler(registryService))
            }

            // ReturBeli Routes
            route("/ReturBeli") {
                get("/Paged", GetReturBeliPagedHandler(registryService))
                get("/Details/{noTrx}", GetReturBeliDetailsHandler(registryService))
                post("/Details/Batch", PostReturBeliDetailsBatchHandler(registryService))
                post(PostReturBeliHandler(registryService))
                post("/Batch", PostReturBeliBatchHandler(registryService))
                delete("/{noTrx}", DeleteReturBeliHandler(registryService))
                post("/Undelete/{noTrx}", PostReturBeliUndeleteHandler(registryService))
            }

            // Hutang Routes
            route("/Hutang") {
                get("/Paged", GetHutangPagedHandler(registryService))
                post(PostHutangHandler(registryService))
                post("/Batch", PostHutangBatchHandler(registryService))
            }

            // Piutang Routes
            route("/Piutang") {
                get("/Paged", GetPiutangPagedHandler(registryService))
                post(PostPiutangHandler(registryService))
                post("/Batch", PostPiutangBatchHandler(registryService))
            }

            // TransferStock Routes
            route("/TransferStock") {
                get(GetTransferStockHandler(registryService))
                get("/Paged", GetTransferStockPagedHandler(registryService))
                get("/Details/{noTrx}", GetTransferStockDetailsHandler(registryService))
                post(PostTransferStockHandler(registryService))
                post("/Batch", PostTransferStockBatchHandler(registryService))
                // TransferStock deletes by id, while its detail lookup above goes by noTrx.
                delete("/{id}", DeleteTransferStockHandler(registryService))
                post("/Undelete/{id}", PostTransferStockUndeleteHandler(registryService))
            }

            // StockOpname Routes
            route("/StockOpname") {
                get("/Paged", GetStockOpnamePagedHandler(registryService))
                post(PostStockOpnameHandler(registryService))
                post("/Batch", PostStockOpnameBatchHandler(registryService))
                delete("/{id}", DeleteStockOpnameHandler(registryService))
                post("/Undelete/{id}", PostStockOpnameUndeleteHandler(registryService))
            }

            // BarangStok Route
            route("/BarangStok") {
                get("/PagedStokAkhir", GetBarangStokPagedStokAkhirHandler(registryService))
            }

            // BoundedDevice Routes
            route("/BoundedDevice") {
                get(GetBoundedDeviceHandler(registryService))
                get("/Check/{deviceId}", GetBoundedDeviceCheckHandler(registryService))
                get("/ByTerminal/{terminalId}", GetBoundedDeviceByTerminalHandler(registryService))
                // Devices are read by device id or terminal id, and a POST adds or updates a
                // binding.
                post(PostBoundedDeviceHandler(registryService))
            }

            // Jurnal Routes
            route("/Jurnal") {
                get("/Paged", GetJurnalPagedHandler(registryService))
                get("/Details/{headId}", GetJurnalDetailsHandler(registryService))
                // Jurnal declares its own "/Sync", which is chosen over the generic
                // "/{entity}/Sync" route.
                post(PostJurnalHandler(registryService))
                post("/Batch", PostJurnalBatchHandler(registryService))
                get("/Sync", GetJurnalSyncHandler(registryService))
            }

            // Akun Routes
            route("/Akun") {
                post(PostAkunHandler(registryService))
                post("/Batch", PostAkunBatchHandler(registryService))
                get("/Sync", GetAkunSyncHandler(registryService))
            }

            // AkunCategory Routes
            route("/AkunCategory") {
                post(PostAkunCategoryHandler(registryService))
                get("/Sync", GetAkunCategorySyncHandler(registryService))
            }

            // AkunGroup Routes
            route("/AkunGroup") {
                post(PostAkunGroupHandler(registryService))
                get("/Sync", GetAkunGroupSyncHandler(registryService))
            }

            // AkunHeader Routes
            route("/AkunHeader") {
                post(PostAkunHeaderHandler(registryService))
                get("/Sync", GetAkunHeaderSyncHandler(registryService))
            }

            // ConnectedAccount Routes
            route("/ConnectedAccount") {
                post(PostConnectedAccountHandler(registryService))
                post("/Batch", PostConnectedAccountBatchHandler(registryService))
                get("/Sync", GetConnectedAccountSyncHandler(registryService))
            }

            // KasKeluar Routes
            route("/KasKeluar") {
                get("/Paged", GetKasKeluarPagedHandler(registryService))
                post(PostKasKeluarHandler(registryService))
                post("/Batch", PostKasKeluarBatchHandler(registryService))
                get("/Sync", GetKasKeluarSyncHandler(registryService))
            }

            // KasMasuk Routes
            route("/KasMasuk") {
                get("/Paged", GetKasMasukPagedHandler(registryService))
                post(PostKasMasukHandler(registryService))
                post("/Batch", PostKasMasukBatchHandler(registryService))
                get("/Sync", GetKasMasukSyncHandler(registryService))
            }

            // R_Sales_DailyUser Routes
            route("/R_Sales_DailyUser") {
                get(GetRSalesDailyUserHandler(registryService))
                // Unlike the other POST routes here, this one carries the record id in its path.
                post("/{id}", PostRSalesDailyUserHandler(registryService))
                get("/Sync", GetRSalesDailyUserSyncHandler(registryService))
            }

            // Dashboard Route
            get("/Dashboard", GetDashboardHandler(registryService))

            // ==================== MANUFACTURING ROUTES ====================
            // BillOfMaterials
            route("/BillOfMaterials") {
                get(GetBillOfMaterialsHandler(registryService))
                // The manufacturing routes follow the same pattern: GET lists, POST for single
                // items and "/Batch" for lists.
                post(PostBillOfMaterialsHandler(registryService))
                post("/Batch", PostBillOfMaterialsBatchHandler(registryService))
            }

            // ProductionOrder
            route("/ProductionOrder") {
                get(GetProductionOrderHandler(registryService))
                get("/Sync", GetProductionOrderSyncHandler(registryService))
                post(PostProductionOrderHandler(registryService))
            }

            // ProductionMaterialUse
            route("/ProductionMaterialUse") {
                get(GetProductionMaterialUseHandler(registryService))
                get("/Sync", GetProductionMaterialUseSyncHandler(registryService))
                post("/Batch", PostProductionMaterialUseBatchHandler(registryService))
            }

            // ProductionResult
            route("/ProductionResult") {
                get(GetProductionResultHandler(registryService))
                get("/Sync", GetProductionResultSyncHandler(registryService))
                post(PostProductionResultHandler(registryService))
                post("/Batch", PostProductionResultBatchHandler(registryService))
            }

            // ProductionOverheadCost
            route("/ProductionOverheadCost") {
                get("/ByNoSpk/{noSpk}", GetProductionOverheadCostByNoSpkHandler(registryService))
                // Overhead costs are read by SPK number and written only in batches.
                post("/Batch", PostProductionOverheadCostBatchHandler(registryService))
            }

            // Rekanan Routes
            route("/Rekanan") {
                get("/All", GetRekananAllHandler(registryService))
                // Rekanan has only a full list and a batch write.
                post("/Batch", PostRekananBatchHandler(registryService))
            }
        }
    }
}

// Validates the master login and responds with the tenant's users, company and access rights
internal suspend fun ApplicationCall.respondBootstrapLogin(registryService: RegistryService, req: LoginRequest) {
    // validateLogin returns null for a wrong email or password; the client then gets 401 and no
    // token.
    val user = registryService.validateLogin(req.email, req.password)
    if (user == null) {
        respond(HttpStatusCode.Unauthorized, LoginBootstrapResponse(false, "Email atau Password salah"))
        return
    }

    // getTenantDb may return null, and then all three lists below are empty while the login still
    // succeeds.
    val tenantDb = registryService.getTenantDb(req.email)
    // getPerusahaan yields one record, wrapped in a list so the response field has the same shape
    // as users and hakAkses.
    val users = tenantDb?.userDao()?.getAllUsers()?.map { it.toModel() } ?: emptyList()
    val perusahaan = tenantDb?.perusahaanDao()?.getPerusahaan()?.let { listOf(it.toModel()) } ?: emptyList()
    val hakAkses = tenantDb?.hakAksesDao()?.getAllHakAkses()?.map { it.toModel() } ?: emptyList()

    // Arguments are positional. The flag built from users.isNotEmpty() is true only if the tenant
    // database returned at least one user, so a tenant with no database gets false.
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
    // A request with no Authorization header fails the check at once, without calling
    // verifyAuthToken.
    val header = request.headers["Authorization"] ?: return false
    // removePrefix is case-sensitive and strips only an exact "Bearer " prefix. "bearer abc" is
    // passed on whole, and a header with no prefix is used as the token itself.
    val token = header.removePrefix("Bearer ").trim()
    // The token is checked against this tenant's email, so a token that is valid for another email
    // returns false here.
    return verifyAuthToken(token, email)
}
