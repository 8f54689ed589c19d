/*
 * Returns every production order of a tenant, mapped to models, once auth for the route's email
 * passes. A failed check gives 401 and a missing tenant database gives 404.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

internal class GetProductionOrderHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            if (!call.requireValidAuth(email)) {
                call.respond(HttpStatusCode.Unauthorized)
                return
            }
            val db = registryService.getTenantDb(email) ?: run {
                call.respond(HttpStatusCode.NotFound); return
            }
            // Unfiltered list. GetProductionOrderSyncHandler returns only the orders changed after
            // a version.
            val orders = db.productionOrderDao().selectAllList()
            call.respond(orders.map { it.toModel() })
        }
    }
}
