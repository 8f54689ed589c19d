/*
 * Sends all bound devices of the tenant named by email, each mapped with the db.entities toModel.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.entities.toModel

internal class GetBoundedDeviceHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!
        val db = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
        // No devices give an empty list with 200; only a missing tenant database gives 404.
        call.respond(db.boundedDeviceDao().selectAll().map { it.toModel() })
    }
}
