/*
 * Upserts each posted customer separately, with syncStatus 1, into the tenant database named by
 * the email path parameter. An unknown tenant gets 404, and success answers 200 with an empty
 * body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.toEntity

class PostCustomerBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        val tenantDb = registryService.getTenantDb(email)
            ?: return context.call.respond(HttpStatusCode.NotFound)
        val items = context.call.receive<List<CustomerModel>>()
        // All entries of one batch share the same update time
        val now = System.currentTimeMillis()
        // No exception is caught here, so a failing upsert stops the loop with the earlier
        // customers already stored.
        items.forEach { model ->
            tenantDb.customerDao().upsert(model.toEntity().copy(updatedAt = now, syncStatus = 1))
        }
        context.call.respond(HttpStatusCode.OK)
    }
}
