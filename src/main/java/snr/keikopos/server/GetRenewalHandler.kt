/*
 * Looks up one renewal request through RenewalService by the id route parameter and responds with
 * it.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// One renewal request by id, or 404.
internal class GetRenewalHandler(private val renewalService: RenewalService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            // If getRequest returns null, the elvis branch sends 404 and returns from invoke
            // before the outer respond runs, so only one response is sent.
            call.respond(renewalService.getRequest(call.parameters["id"]!!) ?: return call.respond(HttpStatusCode.NotFound))
        }
    }
}
