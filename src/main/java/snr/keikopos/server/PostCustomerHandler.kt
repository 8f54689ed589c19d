/*
 * Stores one posted customer in the tenant database named by the email path parameter, stamped
 * with the current time and syncStatus 1. An unknown tenant gets 404 before the body is read, and
 * success gets 200 with an empty body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.toEntity

class PostCustomerHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        val tenantDb = registryService.getTenantDb(email)
            ?: return context.call.respond(HttpStatusCode.NotFound)
        val model = context.call.receive<CustomerModel>()
        val entity = model.toEntity().copy(updatedAt = System.currentTimeMillis(), syncStatus = 1)
        tenantDb.customerDao().upsert(entity)
        context.call.respond(HttpStatusCode.OK)
    }
}
