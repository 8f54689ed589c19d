/*
 * Files a renewal request from the posted body after confirming the email is registered, and
 * answers 404 if it is not. The response body is whatever submitRequest returns, sent with the
 * default 200.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.GenericResponse

// Files a renewal request; body {"email", "tier", "durasi", "total", "catatan", "bukti", "tierFrom"}.
internal class PostRenewalRequestHandler(private val registryService: RegistryService, private val renewalService: RenewalService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val r = call.receive<RenewalRequest>()
            if (!registryService.isEmailExists(r.email)) return call.respond(HttpStatusCode.NotFound, GenericResponse(false, "Email tidak terdaftar"))
            // The fields are passed positionally, so their order must match submitRequest's
            // parameters.
            call.respond(renewalService.submitRequest(r.email, r.tier, r.durasi, r.total, r.catatan, r.bukti, r.tierFrom))
        }
    }
}
