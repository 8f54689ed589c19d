/*
 * Checks the caller's authorization for the e-mail before touching any tenant data. It then
 * resolves the tenant database and sends all of its users as models.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

/**
 * Returns all users of the tenant selected by the "email" parameter.
 */
internal class GetUsersHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!

        // Authorization is checked first, so an unauthorized caller gets 401 whether or not a
        // tenant exists for that e-mail.
        if (!call.requireValidAuth(email)) {
            call.respond(HttpStatusCode.Unauthorized)
            return
        }

        val db = registryService.getTenantDb(email)
        if (db == null) {
            call.respond(HttpStatusCode.NotFound)
            return
        }

        val users = db.userDao().getAllUsers()
        call.respond(users.map { it.toModel() })
    }
}
