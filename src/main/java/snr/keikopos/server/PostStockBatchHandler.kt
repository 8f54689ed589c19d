/*
 * Upserts a posted list of stock rows for one tenant, one DAO call per row, marking each as synced
 * with lastModifiedAt set to the request time.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.StockModel
import snr.keikopos.models.toEntity

internal class PostStockBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        val call = routingContext.call
        val email = call.parameters["email"]!!
        val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
        val stocks = call.receive<List<StockModel>>()

        // One timestamp shared by every stock in the batch
        val currentTime = System.currentTimeMillis()

        // No try/catch surrounds the loop, so a failing upsert stops it, leaves the earlier rows
        // written and lets the exception leave the handler.
        stocks.forEach { stockModel ->
            val entity = stockModel.toEntity().copy(
                lastModifiedAt = currentTime,
                isSynced = 1
            )

            db.stockDao().upsert(entity)
        }

        call.respond(HttpStatusCode.OK)
    }
}
