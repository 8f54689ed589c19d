/*
 * After the auth check and tenant lookup, sends every bill-of-materials row mapped to its model.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

internal class GetBillOfMaterialsHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            // Auth comes before the tenant lookup, so a caller who fails it gets 401 without the
            // database being opened.
            if (!call.requireValidAuth(email)) return call.respond(HttpStatusCode.Unauthorized)
            val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
            call.respond(db.billOfMaterialsDao().selectAllList().map { it.toModel() })
        }
    }
}
