/*
 * Responds with RenewalService.getRequestsByEmail for the email in the route. No auth check or
 * tenant database is involved.
 */
package snr.keikopos.server

import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// The renewal requests of one e-mail.
internal class GetRenewalStatusHandler(private val renewalService: RenewalService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            call.respond(renewalService.getRequestsByEmail(call.parameters["email"]!!))
        }
    }
}
