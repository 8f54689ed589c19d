/*
 * Approves a renewal request named by the id path parameter and extends the owning tenant's
 * subscription. The request and its tenant are looked up before approval, so an unknown id or
 * email answers 404 and changes nothing. If approveRequest returns false, the handler answers 409.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import java.time.LocalDate
import snr.keikopos.models.GenericResponse

// Approves a pending request: tier becomes the subscription type, expiry moves durasi days past the later of today and the current expiry.
internal class PostRenewalApproveHandler(private val renewalService: RenewalService, private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val id = call.parameters["id"]!!
            val req = renewalService.getRequest(id) ?: return call.respond(HttpStatusCode.NotFound, GenericResponse(false, "Request tidak ditemukan"))
            val tenant = registryService.getByEmail(req.email) ?: return call.respond(HttpStatusCode.NotFound, GenericResponse(false, "Email tidak terdaftar"))
            if (!renewalService.approveRequest(id)) return call.respond(HttpStatusCode.Conflict, GenericResponse(false, "Request sudah diproses"))
            val today = LocalDate.now()
            // Only the first ten characters are parsed as an ISO date; a blank or unparsable value
            // falls back to today.
            val current = runCatching { LocalDate.parse(tenant.expired.take(10)) }.getOrNull() ?: today
            // Example: an expiry 20 days ahead with durasi 30 gives a new expiry 50 days from
            // today, while a lapsed expiry gives 30 days from today.
            val expired = maxOf(today, current).plusDays(req.durasi.toLong()).toString()
            registryService.updateSubscription(req.email, req.tier, expired)
            call.respond(GenericResponse(true, "Disetujui, berlaku sampai $expired"))
        }
    }
}
