/*
 * Looks up one barang by the kode path parameter in the tenant database chosen by email, answering
 * 404 at either step when nothing is found.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// Responds with the tenant's barang matching the "kode" path parameter, or 404.
internal class GetBarangVByKodeHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        val kode = context.call.parameters["kode"]!!
        val tenantDb = registryService.getTenantDb(email)
        if (tenantDb == null) {
            context.call.respond(HttpStatusCode.NotFound)
            return
        }
        val barang = tenantDb.barangDao().selectByKode(kode)
        // The row from selectByKode is sent without the toModel mapping that
        // GetBarangByKodeHandler applies, so the JSON takes the shape of the DAO's type.
        if (barang != null) context.call.respond(barang) else context.call.respond(HttpStatusCode.NotFound)
    }
}
