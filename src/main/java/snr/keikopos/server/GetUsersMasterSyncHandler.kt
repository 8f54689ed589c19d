/*
 * Passes the lastVersion query value to the registry's getAfter and sends whatever it returns.
 */
package snr.keikopos.server

import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// Masters changed after the lastVersion query parameter (default 0: all).
internal class GetUsersMasterSyncHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            // A value that does not parse as Long, such as lastVersion=abc, is treated the same as
            // an absent one.
            call.respond(registryService.getAfter(call.request.queryParameters["lastVersion"]?.toLongOrNull() ?: 0L))
        }
    }
}
