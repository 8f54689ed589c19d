/*
 * Looks up the tenant database named by the "email" path segment and replies with every detail
 * line of the sales return given by "noTrx", each converted to its response model. An unknown
 * tenant gets 404 before any query runs.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

class GetReturJualDetailsHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        val call = routingContext.call
        val email = call.parameters["email"]!!
        val noTrx = call.parameters["noTrx"]!!
        val database = registryService.getTenantDb(email)
        if (database == null) {
            call.respond(HttpStatusCode.NotFound)
            return
        }

        val returJualDetailDAO = database.returJualDao()
        // When no rows match noTrx, the mapped list is empty and is still sent as the reply.
        val responses = returJualDetailDAO.selectDetailsByNoTrx(noTrx).map { it.toModel() }
        call.respond(responses)
    }
}
