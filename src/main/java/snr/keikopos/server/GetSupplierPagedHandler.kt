/*
 * Passes only limit and offset to the supplier DAO, so no search text narrows the rows. The tenant
 * database is resolved first, and a missing one ends the call with 404.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

// Responds with a page of the tenant's suppliers; "limit" defaults to 50 and "offset" to 0.
internal class GetSupplierPagedHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!
        // Text that does not parse also falls back to the default. For example, offset=x gives 0.
        val limit = call.request.queryParameters["limit"]?.toLongOrNull() ?: 50L
        val offset = call.request.queryParameters["offset"]?.toLongOrNull() ?: 0L
        val db = registryService.getTenantDb(email)
        if (db == null) {
            call.respond(HttpStatusCode.NotFound)
            return
        }
        call.respond(db.supplierDao().selectPaged(limit, offset).map { it.toModel() })
    }
}
