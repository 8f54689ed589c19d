/*
 * Lists the variants of one barang, chosen by the kode path parameter, for the tenant named by
 * email.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toVarianModel

class GetBarangVarianByBarangHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        val kode = context.call.parameters["kode"]!!
        val db = registryService.getTenantDb(email)
        if (db == null) {
            context.call.respond(HttpStatusCode.NotFound)
            return
        }
        // Rows go through toVarianModel rather than toModel. A kode with no variants yields an
        // empty list with 200.
        val items = db.barangVarianDao().selectByBarang(kode).map { it.toVarianModel() }
        context.call.respond(items)
    }
}
