/*
 * Reads query, limit and offset, resolves the tenant database, and sends one filtered page of
 * customers mapped to models.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

// Responds with one page of the tenant's customers, filtered by the "query" parameter.
internal class GetCustomerFilteredHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!
        val query = call.request.queryParameters["query"] ?: ""
        // Limit and offset are row counts: limit 50 with offset 100 is the third page, and an
        // unparsable value falls back to 50 or 0.
        val limit = call.request.queryParameters["limit"]?.toLongOrNull() ?: 50L
        val offset = call.request.queryParameters["offset"]?.toLongOrNull() ?: 0L
        val db = registryService.getTenantDb(email)
        if (db == null) {
            call.respond(HttpStatusCode.NotFound)
            return
        }
        // This takes the same query text as selectFilteredCount in GetCustomerCountHandler, so
        // that count can size the paging.
        call.respond(db.customerDao().selectFilteredPaged(query, limit, offset).map { it.toModel() })
    }
}
