/*
 * Rejects the renewal request named by the id path parameter. Existence is checked first, so an
 * unknown id answers 404, while rejectRequest returning false answers 409. Success answers a
 * positive GenericResponse.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.GenericResponse

// Rejects a pending request.
internal class PostRenewalRejectHandler(private val renewalService: RenewalService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val id = call.parameters["id"]!!
            if (renewalService.getRequest(id) == null) return call.respond(HttpStatusCode.NotFound, GenericResponse(false, "Request tidak ditemukan"))
            if (!renewalService.rejectRequest(id)) return call.respond(HttpStatusCode.Conflict, GenericResponse(false, "Request sudah diproses"))
            call.respond(GenericResponse(true, "Ditolak"))
        }
    }
}
