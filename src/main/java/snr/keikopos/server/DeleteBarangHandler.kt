/*
 * Deletes one barang row by id in the tenant database chosen by the email path parameter, and
 * answers 404 when that tenant is unknown.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// Deletes a barang from the tenant database selected by the "email" path parameter.
internal class DeleteBarangHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        // The !! throws a NullPointerException when the route gives no such parameter.
        val email = context.call.parameters["email"]!!
        val id = context.call.parameters["id"]!!
        val tenantDb = registryService.getTenantDb(email)
        if (tenantDb == null) {
            context.call.respond(HttpStatusCode.NotFound)
            return
        }
        // This is a hard delete through the DAO. An id with no row still gets 200.
        tenantDb.barangDao().deleteById(id)
        context.call.respond(HttpStatusCode.OK)
    }
}
