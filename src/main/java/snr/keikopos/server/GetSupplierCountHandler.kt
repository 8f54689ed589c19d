/*
 * Counts the tenant's suppliers that match the "query" parameter and replies with that number
 * alone. Without a query parameter, the empty string is passed on. An unknown tenant gets 404.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

internal class GetSupplierCountHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        val query = context.call.request.queryParameters["query"] ?: ""
        val tenantDb = registryService.getTenantDb(email)

        if (tenantDb == null) {
            context.call.respond(HttpStatusCode.NotFound)
            return
        }

        val count = tenantDb.supplierDao().selectFilteredCount(query)
        context.call.respond(count)
    }
}
