/*
 * Responds with whatever RenewalService.getStats returns. No route or query parameters are read.
 */
package snr.keikopos.server

import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// Counts of pending, approved and rejected renewal requests.
internal class GetRenewalStatsHandler(private val renewalService: RenewalService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            call.respond(renewalService.getStats())
        }
    }
}
