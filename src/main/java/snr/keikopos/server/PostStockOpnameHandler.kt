/*
 * Saves a single stock opname for a tenant by wrapping it in a one-item list for saveStockOpnames,
 * the helper it shares with the batch handler. That helper stamps and sorts the entries and passes
 * them to upsertStockOpnamesWithTriggers along with both the opname and stock DAOs.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.upsertStockOpnamesWithTriggers
import snr.keikopos.models.StockOpnameModel
import snr.keikopos.models.toEntity

/** Saves one stock opname of a tenant: the stock becomes its counted qty. */
internal class PostStockOpnameHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
            try {
                db.saveStockOpnames(listOf(call.receive<StockOpnameModel>()), System.currentTimeMillis())
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                e.printStackTrace()
                call.respond(HttpStatusCode.InternalServerError, "Error saving StockOpname: ${e.message}")
            }
        }
    }
}

internal suspend fun KeikoDatabase.saveStockOpnames(models: List<StockOpnameModel>, now: Long) {
    // Each entity first gets updatedAt now and isSynced 1. partition then puts rows with deleted
    // == 1 in deletes and any other value in inserts, so flags 1, 0, 1 yield two deletes and one
    // insert.
    val (deletes, inserts) = models.map { it.toEntity().copy(updatedAt = now, isSynced = 1) }.partition { it.deleted == 1 }
    upsertStockOpnamesWithTriggers(inserts = inserts, deletes = deletes, opnameDao = stockOpnameDao(), stockDao = stockDao())
}
