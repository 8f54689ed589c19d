/*
 * Takes "email" from a JSON map body, treating a missing key as the empty string, and asks the
 * registry for a refreshed licence token.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// The master with a fresh licence token; body {"email"}.
internal class PostAuthRefreshLicenseHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.receive<Map<String, String>>()["email"].orEmpty()
            // A null from refreshLicenseToken sends 404 through the elvis and returns from invoke.
            // Otherwise its result is the reply.
            call.respond(registryService.refreshLicenseToken(email) ?: return call.respond(HttpStatusCode.NotFound))
        }
    }
}
