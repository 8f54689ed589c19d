package snr.keikopos.server

import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// All renewal requests, newest first; optional query status (pending, approved, rejected, all).
internal class GetRenewalListHandler(private val renewalService: RenewalService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            // A missing status parameter is passed on as null.
            call.respond(renewalService.getAllRequests(call.request.queryParameters["status"]))
        }
    }
}
