/*
 * Finds one supplier of the tenant by the "kode" path segment and sends it as a model. A missing
 * tenant and a missing supplier both get a bare 404, so the status alone does not show which
 * lookup failed.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

internal class GetSupplierByKodeHandler(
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

        // A null result is treated as no such supplier.
        val entity = tenantDb.supplierDao().selectByKode(kode)
        if (entity != null) {
            context.call.respond(entity.toModel())
        } else {
            context.call.respond(HttpStatusCode.NotFound)
        }
    }
}
