/*
 * Saves a posted list of ReturBeli transactions for the email-selected tenant by calling
 * saveReturBeli for each one, in list order. An unknown tenant answers 404, and an exception
 * answers 500 with its message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.ReturBeliTransactionDto

/** Saves a batch of purchase returns (head and details). */
internal class PostReturBeliBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
            try {
                // Read once, so every head in the batch gets the same updatedAt.
                val now = System.currentTimeMillis()
                call.receive<List<ReturBeliTransactionDto>>().forEach { db.saveReturBeli(it, now) }
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                e.printStackTrace()
                call.respond(HttpStatusCode.InternalServerError, "Error saving ReturBeli Batch: ${e.message}")
            }
        }
    }
}
