/*
 * Checks the caller, resolves the tenant database, and returns the bound device registered under
 * the terminalId path parameter. 404 covers both an unknown tenant and an unknown terminal.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.entities.toModel

// Route handler: looks up a bound device of a tenant by its terminal id.
internal class GetBoundedDeviceByTerminalHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!
        // The caller is checked before terminalId is read, so an unauthorized request gets 401
        // whatever terminalId holds.
        if (!call.requireValidAuth(email)) return call.respond(HttpStatusCode.Unauthorized)
        val terminalId = call.parameters["terminalId"]!!
        val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
        // toModel here comes from the db.entities package, not models. The ?. leaves a missing
        // device as null, which leads to the 404 branch.
        val device = db.boundedDeviceDao().selectByTerminalId(terminalId)?.toModel()
        if (device != null) {
            call.respond(device)
        } else {
            call.respond(HttpStatusCode.NotFound)
        }
    }
}
