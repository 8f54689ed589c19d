/*
 * Resolves a tenant database from the email path parameter and looks up one barang by its kode.
 * The row is converted with toModel before it is sent.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

// Responds with the barang matching the given kode in the tenant database for the given email.
internal class GetBarangByKodeHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            // Both path parameters are asserted non-null, so the route must declare {email} and
            // {kode}, or !! throws.
            val kode = call.parameters["kode"]!!
            val database = registryService.getTenantDb(email)
            if (database == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }
            // Two causes share one 404: an unknown tenant and a kode with no row. The response
            // does not say which one happened.
            val b = database.barangDao().selectByKode(kode)
            if (b != null) {
                call.respond(b.toModel())
            } else {
                call.respond(HttpStatusCode.NotFound)
            }
        }
    }
}
