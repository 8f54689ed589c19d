/*
 * Soft-deletes a purchase return found by noTrx: the head gets isDeleted 1 and a new updatedAt,
 * and the reply is 200 with a status map. An unknown tenant or an unknown noTrx gives 404.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

class DeleteReturBeliHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend operator fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        val noTrx = context.call.parameters["noTrx"]!!
        // respond returns Unit, the same type as invoke, so the 404 reply and the early exit fit
        // in a single return expression.
        val db = registryService.getTenantDb(email) ?: return context.call.respond(
            HttpStatusCode.NotFound
        )
        // The 404 status is set first, then the text body is sent; respond with only a String
        // would otherwise use the default status 200.
        val headOld = db.returBeliDao().selectHeadByNoTrx(noTrx) ?: return run {
            context.call.response.status(HttpStatusCode.NotFound)
            context.call.respond("ReturBeli head not found: $noTrx")
        }
        // let builds the flagged copy and also saves it. Only the head is flagged; the detail rows
        // and the stock stay as they are.
        headOld.let { head ->
            head.copy(
                updatedAt = System.currentTimeMillis(),
                isDeleted = 1
            )
        }.also { updated ->
            db.returBeliDao().upsertHead(updated)
        }
        // The status is set explicitly before the map body is sent. The map body needs a
        // serializer from the server's content negotiation.
        context.call.response.status(HttpStatusCode.OK)
        context.call.respond(mapOf("status" to "success"))
    }
}
