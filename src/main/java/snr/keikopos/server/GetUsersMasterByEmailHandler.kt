/*
 * Looks up the "email" path segment in the registry and sends the record that getByEmail returns.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// The master of one e-mail, or 404.
internal class GetUsersMasterByEmailHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            // When getByEmail yields null, the elvis branch sends 404, and its return leaves
            // invoke before the outer respond runs.
            call.respond(registryService.getByEmail(call.parameters["email"]!!) ?: return call.respond(HttpStatusCode.NotFound))
        }
    }
}
