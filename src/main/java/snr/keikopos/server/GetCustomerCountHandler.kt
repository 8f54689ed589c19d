/*
 * Counts the tenant's customers that match the query text and sends the bare number.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// Hitung jumlah customer yang cocok dengan search
internal class GetCustomerCountHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext): Unit = with(context) {
        val email = call.parameters["email"]!!
        val query = call.request.queryParameters["query"] ?: ""
        val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
        // A missing query is passed as an empty string; selectFilteredCount decides what that
        // matches.
        val count = db.customerDao().selectFilteredCount(query)
        call.respond(count)
    }
}
