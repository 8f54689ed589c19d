/*
 * Returns the journal lines of one journal head, named by the headId route parameter, mapped to
 * models. It checks auth for the email first, sending 401 on failure, and sends 404 when the
 * tenant has no database.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

class GetJurnalDetailsHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            if (!call.requireValidAuth(email)) {
                call.respond(HttpStatusCode.Unauthorized)
                return
            }
            // Taken from the route path, and read only once auth has passed.
            val headId = call.parameters["headId"]!!
            val database = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
            val details = database.jurnalDetailDao().selectDetailsByHeadId(headId)
            call.respond(details.map { it.toModel() })
        }
    }
}
