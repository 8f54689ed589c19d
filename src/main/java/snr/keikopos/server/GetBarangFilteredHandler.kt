/*
 * Reads query, limit and offset from the query string, resolves the tenant database, and sends one
 * filtered page of barang mapped to models.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

// Responds with one page of the tenant's barang list, filtered by the "query" parameter.
internal class GetBarangFilteredHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val query = call.request.queryParameters["query"] ?: ""
            // An unparsable value falls back to its default, so limit=ten gives 50. Offset counts
            // rows, not pages: offset=100 with limit 50 is the third page.
            val limit = call.request.queryParameters["limit"]?.toLongOrNull() ?: 50L
            val offset =
                call.request.queryParameters["offset"]?.toLongOrNull() ?: 0L

            val db = registryService.getTenantDb(email)
            if (db == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }

            val dao = db.barangDao()

            // This takes the same query text as selectFilteredCount in GetBarangCountHandler, so a
            // client can use that count to size its paging.
            val result = dao.selectFilteredPaged(
                    query,
                    limit,
                    offset,
                ).map {
                    it.toModel()
                }

            call.respond(result)
        }
    }
}
