/*
 * Resolves the tenant database and sends one unfiltered slice of barang rows, converted with
 * toModel.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

// Responds with a page of the tenant's barang; "limit" defaults to 50 and "offset" to 0.
internal class GetBarangPagedHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        val limit = context.call.request.queryParameters["limit"]?.toLongOrNull() ?: 50L
        // Offset is a row count, so page n of size limit needs offset = (n - 1) * limit; for
        // example, offset 100 gives the third page of 50.
        val offset = context.call.request.queryParameters["offset"]?.toLongOrNull() ?: 0L
        val tenantDb = registryService.getTenantDb(email)
        if (tenantDb == null) {
            context.call.respond(HttpStatusCode.NotFound)
            return
        }
        // No filter is applied here; GetBarangFilteredHandler is the variant that takes query
        // text.
        val list = tenantDb.barangDao().selectPaged(limit, offset).map { it.toModel() }
        context.call.respond(list)
    }
}
