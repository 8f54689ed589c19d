/*
 * Takes the tenant from the "email" path segment and returns 404 when the registry has no database
 * for it. Otherwise it sends the result of getAllUsers mapped to models, with no filter on user
 * status.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

// Responds with all users of the tenant.
internal class GetUserHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!
        val db = registryService.getTenantDb(email)
        if (db == null) {
            call.respond(HttpStatusCode.NotFound)
            return
        }
        call.respond(db.userDao().getAllUsers().map { it.toModel() })
    }
}
