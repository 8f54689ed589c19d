/*
 * Finds one transfer-stock head by the id path parameter and rewrites it through upsertHead with
 * only syncFlag changed; details and stock rows are left alone.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// Clears the flag of a transfer stock head by setting it to 0.
internal class PostTransferStockUndeleteHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val id = call.parameters["id"]!!
            val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
            // A missing id changes nothing and still returns 200.
            db.transferStockDao().selectHeadById(id)?.let {
                db.transferStockDao().upsertHead(it.copy(syncFlag = 0))
            }
            call.respond(HttpStatusCode.OK)
        }
    }
}
