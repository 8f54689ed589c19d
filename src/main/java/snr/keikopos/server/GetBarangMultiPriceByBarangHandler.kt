/*
 * Lists the multi-price entries of one barang, chosen by the kode path parameter, for the tenant
 * named by email.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

internal class GetBarangMultiPriceByBarangHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!
        val kode = call.parameters["kode"]!!

        val db = registryService.getTenantDb(email)
        if (db == null) {
            call.respond(HttpStatusCode.NotFound)
            return
        }

        // A known tenant with no prices for the kode gets an empty list with 200. Only a missing
        // tenant database gives 404.
        val prices = db.barangMultiPriceDao().selectByKode(kode).map { it.toModel() }
        call.respond(prices)
    }
}
