/*
 * Each posted transaction is stored in turn: its head is upserted with a fresh timestamp and
 * isSynced 1, then its details go to upsertBeliDetailsWithTriggers with the stock DAO. Any
 * exception while reading or saving is printed and answered with 500 and its message. Transactions
 * already written earlier in the batch are not undone here.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.dao.upsertBeliDetailsWithTriggers
import snr.keikopos.models.BeliTransactionDto
import snr.keikopos.models.toEntity

/**
 * Handles a batch upload of purchase (beli) transactions for the tenant identified by the
 * `email` path parameter.
 */
internal class PostBeliBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        routingContext.handleBeliBatchPost()
    }

    private suspend fun RoutingContext.handleBeliBatchPost() {
        val email = call.parameters["email"]!!
        val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)

        try {
            val incomingTransactions = call.receive<List<BeliTransactionDto>>()

            for (incomingTrx in incomingTransactions) {
                val newHead = incomingTrx.head.toEntity().copy(
                    updatedAt = System.currentTimeMillis(),
                    isSynced = 1
                )
                db.beliDao().upsertHead(newHead)

                val newDetails = incomingTrx.details.map { it.toEntity() }
                // An empty list is passed as the previous details, whereas saveBeli first reads
                // the details already stored for the transaction.
                upsertBeliDetailsWithTriggers(newDetails, emptyList(), db.beliDao(), db.stockDao())
            }

            call.response.status(HttpStatusCode.OK)
            call.respond(mapOf("status" to "success"))
        } catch (e: Exception) {
            e.printStackTrace()
            call.response.status(HttpStatusCode.InternalServerError)
            call.respond("Error saving Beli Batch: ${e.message}")
        }
    }
}
