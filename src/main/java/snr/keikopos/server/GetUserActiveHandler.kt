/*
 * Resolves the tenant database and replies with the users that its DAO reports as active, each
 * mapped to a model. An unknown tenant gets 404, and no query runs.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

/** Responds with the active users of the tenant selected by the "email" path parameter. */
internal class GetUserActiveHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        val email = routingContext.call.parameters["email"]!!
        val database = registryService.getTenantDb(email)

        if (database == null) {
            routingContext.call.respond(HttpStatusCode.NotFound)
        } else {
            // The active filter comes entirely from getActiveUsers. This handler adds no condition
            // of its own.
            val users = database.userDao().getActiveUsers()
            val out = users.map { it.toModel() }
            routingContext.call.respond(out)
        }
    }
}
