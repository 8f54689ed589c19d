/*
 * Answers with registryService.getAllTenants() as the body. The handler reads no parameters and
 * does no auth check or tenant lookup of its own.
 */
package snr.keikopos.server

import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// Lists every registered tenant.
internal class GetAdminTenantsHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            call.respond(registryService.getAllTenants())
        }
    }
}
