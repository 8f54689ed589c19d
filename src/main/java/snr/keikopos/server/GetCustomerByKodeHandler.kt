/*
 * Resolves the tenant database and returns one customer by the kode path parameter, or 404.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

// Ambil customer tunggal by kode
internal class GetCustomerByKodeHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    /**
     * Inside this expression body, the elvis return and both respond calls produce Unit, which
     * matches the declared return type.
     */
    override suspend fun invoke(context: RoutingContext): Unit = with(context) {
        val email = call.parameters["email"]!!
        val kode = call.parameters["kode"]!!
        val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
        val customer = db.customerDao().selectByKode(kode)
        // A missing customer and a missing tenant both answer 404.
        if (customer != null) call.respond(customer.toModel()) else call.respond(HttpStatusCode.NotFound)
    }
}
