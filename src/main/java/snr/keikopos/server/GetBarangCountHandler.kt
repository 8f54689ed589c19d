/*
 * Finds the tenant database, then asks the barang DAO how many rows match the query text.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// Responds with the number of the tenant's barang matching the "query" parameter.
internal class GetBarangCountHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            // An absent query becomes an empty string and is passed on unchanged;
            // selectFilteredCount decides what it matches.
            val query = call.request.queryParameters["query"] ?: ""

            val db = registryService.getTenantDb(email)
            if (db == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }

            val dao = db.barangDao()

            val count = dao.selectFilteredCount(query)

            // The count is sent as the bare response body, not wrapped in an object.
            call.respond(count)
        }
    }
}
