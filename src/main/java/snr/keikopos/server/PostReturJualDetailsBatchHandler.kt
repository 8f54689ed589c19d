/*
 * Looks up ReturJual detail rows for a posted list of noTrx values and answers them as a JSON
 * object keyed by noTrx.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

/** Returns the ReturJualDetail details of the given transaction numbers, grouped by NoTrx (read in chunks of 500). */
internal class PostReturJualDetailsBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
            try {
                // For example, 1,200 numbers become queries of 500, 500 and 200 whose results are
                // flattened. A noTrx with no rows is absent from the map rather than mapped to an
                // empty list.
                val details = call.receive<List<String>>().chunked(500).flatMap { db.returJualDao().selectDetailsByNoTrxList(it) }
                call.respond(details.groupBy({ it.noTrx }, { it.toModel() }))
            } catch (e: Exception) {
                call.respond(HttpStatusCode.InternalServerError, "Error fetching ReturJualDetail batch: ${e.message}")
            }
        }
    }
}
