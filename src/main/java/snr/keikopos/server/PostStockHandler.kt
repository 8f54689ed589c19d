/*
 * Upserts one posted stock row for a tenant, overriding lastModifiedAt with the server clock and
 * isSynced with 1 whatever the client sent, then answers 200 with no body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.StockModel
import snr.keikopos.models.toEntity

internal class PostStockHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        val call = routingContext.call
        val email = call.parameters["email"]!!
        // respond returns Unit, so returning its result ends the handler right after the 404.
        val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
        val stockModel = call.receive<StockModel>()

        db.stockDao().upsert(
            stockModel.toEntity().copy(
                lastModifiedAt = System.currentTimeMillis(),
                isSynced = 1
            )
        )

        call.respond(HttpStatusCode.OK)
    }
}
