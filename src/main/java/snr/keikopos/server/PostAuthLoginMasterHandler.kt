/*
 * Parses the body as a LoginRequest and leaves the reply to respondBootstrapLogin, which receives
 * the registry and the parsed request.
 */
package snr.keikopos.server

import io.ktor.server.request.receive
import io.ktor.server.routing.RoutingContext

import snr.keikopos.models.LoginRequest

/** Route handler for the bootstrap login. */
internal class PostAuthLoginMasterHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val request = call.receive<LoginRequest>()
            call.respondBootstrapLogin(registryService, request)
        }
    }
}
