/*
 * Serves incremental pulls: a client posts a map from entity name to its last sync time and gets
 * back, per name, the matching rows as JSON arrays. The handler checks auth, resolves the tenant
 * database, derives a cutoff from maxAgeDays and calls syncList for each entry. syncList picks the
 * DAO query for the name and encodes the rows with syncJson.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.serializer
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.toModel as toEntityModel
import snr.keikopos.models.toModel
import snr.keikopos.models.toVarianModel

class PostSyncBatchHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
        override suspend fun invoke(ctx: RoutingContext): Unit = with(ctx) {
            val email = call.parameters["email"]!!
            // requireValidAuth runs before the body is read or the tenant is looked up, so a false
            // result answers 401 without any database access.
            if (!call.requireValidAuth(email)) {
                call.respond(HttpStatusCode.Unauthorized)
                return@with
            }

            // The body must be a JSON object of string keys to numbers. Because it is read before
            // the tenant lookup, a malformed body fails even for an unknown tenant.
            val request = call.receive<Map<String, Long>>() // Expects a map like {"Users": 123456}
            val tenantDb = registryService.getTenantDb(email)
            if (tenantDb == null) {
                call.respond(HttpStatusCode.NotFound)
                return@with
            }

            val response = mutableMapOf<String, JsonArray>()
            // Read maxAgeDays from query params, default 60
            val maxAgeDays = call.request.queryParameters["maxAgeDays"]?.toLongOrNull() ?: 60L
            // The cutoff is maxAgeDays in milliseconds before now: the default 60 gives 60 ×
            // 86,400,000 = 5,184,000,000 ms. A value that is not a whole number falls back to 60,
            // and the arithmetic is done in Long.
            val cutoff = System.currentTimeMillis() - (maxAgeDays * 24 * 60 * 60 * 1000)

            for ((entityName, lastSync) in request) {
                val data = syncList(tenantDb, entityName, lastSync, cutoff)
                // The response key is the name exactly as sent, so "Users" comes back as "Users"
                // even though syncList matched it as "users". An entity with no rows, or an
                // unknown name, is omitted rather than sent as an empty array.
                if (data.isNotEmpty()) response[entityName] = data
            }

            call.respond(response)
        }
    }

/**
 * encodeDefaults = true makes properties still at their default values appear in the output, so
 * every property of each model reaches the client.
 */
private val syncJson = Json { encodeDefaults = true }

// The rows of one entity changed since lastSync, as JSON whatever the model type (also GET /{entity}/Sync).
internal suspend fun syncList(tenantDb: KeikoDatabase, entityName: String, lastSync: Long, cutoff: Long): JsonArray {
                // The name is lowercased before matching, so "Jual", "JUAL" and "jual" select the
                // same query. selectAllList branches ignore lastSync and return the full list,
                // selectAfter branches receive only lastSync, and selectAfterWithCutoff branches
                // also receive cutoff.
                val data = when (entityName.lowercase()) {
                    "akuncategory" -> tenantDb.akunCategoryDao().selectAllList().map { it.toModel() }
                    "akungroup" -> tenantDb.akunGroupDao().selectAllList().map { it.toModel() }
                    // Push: pakai cutoff juga agar daftar sync tidak pakai semua history
                    "transferstock" -> tenantDb.transferStockDao().selectAfterWithCutoff(lastSync, cutoff).map { it.toModel() }
                    "jurnalhead" -> tenantDb.jurnalHeadDao().selectAfterWithCutoff(lastSync, cutoff).map { it.toModel() }
                    "perusahaan" -> tenantDb.perusahaanDao().selectAfter(lastSync).map { it.toModel() }
                    "supplier" -> tenantDb.supplierDao().selectAfter(lastSync).map { it.toModel() }
                    "barang" -> tenantDb.barangDao().selectAfter(lastSync).map { it.toModel() }
                    "hutang" -> tenantDb.hutangDao().selectAfterWithCutoff(lastSync, cutoff).map { it.toModel() }
                    "lokasi" -> tenantDb.lokasiDao().selectAfter(lastSync).map { it.toModel() }
                    "returbeli" -> tenantDb.returBeliDao().selectAfterWithCutoff(lastSync, cutoff).map { it.toModel() }
                    "returjual" -> tenantDb.returJualDao().selectAfterWithCutoff(lastSync, cutoff).map { it.toModel() }
                    "kaskeluar" -> tenantDb.kasKeluarDao().selectAfterWithCutoff(lastSync, cutoff).map { it.toModel() }
                    "connectedaccount" -> tenantDb.connectedAccountDao().selectAllList().map { it.toModel() }
                    "barangmultiprice" -> tenantDb.barangMultiPriceDao().selectAfter(lastSync).map { it.toModel() }
                    "piutang" -> tenantDb.piutangDao().selectAfterWithCutoff(lastSync, cutoff).map { it.toModel() }
                    "boundeddevice" -> tenantDb.boundedDeviceDao().selectAfter(lastSync).map { it.toEntityModel() }
                    "billofmaterials" -> tenantDb.billOfMaterialsDao().selectAfter(lastSync).map { it.toModel() }
                    "productionresult" -> tenantDb.productionResultDao().selectAfter(lastSync).map { it.toModel() }
                    "hakakses" -> tenantDb.hakAksesDao().selectAfter(lastSync).map { it.toModel() }
                    "edc" -> tenantDb.edcDao().selectAfter(lastSync).map { it.toModel() }
                    "akun" -> tenantDb.akunDao().selectAllList().map { it.toModel() }
                    "beli" -> tenantDb.beliDao().selectAfterWithCutoff(lastSync, cutoff).map { it.toModel() }
                    "jual" -> tenantDb.jualDao().selectAfterWithCutoff(lastSync, cutoff).map { it.toModel() }
                    "biaya" -> tenantDb.biayaDao().selectAfter(lastSync).map { it.toModel() }
                    "jenis" -> tenantDb.jenisDao().selectAfter(lastSync).map { it.toModel() }
                    "stock" -> tenantDb.stockDao().selectAfter(lastSync).map { it.toModel() }
                    "users" -> tenantDb.userDao().selectAfter(lastSync).map { it.toModel() }
                    "barangvarian" -> tenantDb.barangVarianDao().selectAfter(lastSync).map { it.toVarianModel() }
                    "jurnaldetail" -> tenantDb.jurnalDetailDao().selectAfterWithCutoff(lastSync, cutoff).map { it.toModel() }
                    "customer" -> tenantDb.customerDao().selectAfter(lastSync).map { it.toModel() }
                    "productionmaterialuse" -> tenantDb.productionMaterialUseDao().selectAfter(lastSync).map { it.toModel() }
                    "kasmasuk" -> tenantDb.kasMasukDao().selectAfterWithCutoff(lastSync, cutoff).map { it.toModel() }
                    "productionorder" -> tenantDb.productionOrderDao().selectAfterWithCutoff(lastSync, cutoff).map { it.toModel() }
                    "stockuse" -> tenantDb.stockUseDao().selectAfterWithCutoff(lastSync, cutoff).map { it.toModel() }
                    "akunheader" -> tenantDb.akunHeaderDao().selectAllList().map { it.toModel() }
                    "biayaoperasional" -> tenantDb.biayaOperasionalDao().selectAfterWithCutoff(lastSync, cutoff).map { it.toModel() }
                    "r_sales_dailyuser" -> tenantDb.dailyUserDao().selectAfter(lastSync).map { it.toEntityModel() }
                    else -> emptyList()
                }
                // Each element is encoded with a serializer found from its runtime class, because
                // the branches return different model types and the list is typed only by their
                // common supertype.
                return JsonArray(data.map { syncJson.encodeToJsonElement(serializer(it.javaClass), it) })
            }
