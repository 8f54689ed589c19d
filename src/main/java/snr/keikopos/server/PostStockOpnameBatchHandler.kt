/*
 * Saves a posted list of stock opnames for one tenant by handing the whole list to
 * saveStockOpnames, which is defined with PostStockOpnameHandler and splits the list into deletes
 * and inserts before the stock triggers run.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.StockOpnameModel

/** Saves a batch of stock opnames, each like POST /StockOpname. */
internal class PostStockOpnameBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
            try {
                // The list goes in as one call with one timestamp. Any exception, including a body
                // that fails to parse, is answered with 500.
                db.saveStockOpnames(call.receive<List<StockOpnameModel>>(), System.currentTimeMillis())
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                e.printStackTrace()
                call.respond(HttpStatusCode.InternalServerError, "Error saving StockOpname Batch: ${e.message}")
            }
        }
    }
}
