/*
 * Handles a single transfer-stock transaction with the same existence check as the batch handler:
 * the head id decides between the trigger path for unseen transactions and plain head-then-details
 * upserts for known ones.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.dao.upsertTransferStockWithTriggers
import snr.keikopos.models.TransferStockTransactionDto
import snr.keikopos.models.toEntity

// Saves a transfer-stock transaction (head and details) into the tenant database of the given email.
internal class PostTransferStockHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email)

            if (db == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }

            try {
                // Parsing happens inside the try, so a malformed body is answered with 500 and the
                // exception message rather than with a 400.
                val transactionDto = call.receive<TransferStockTransactionDto>()

                // Only the head is looked up, so a repeated POST of the same transaction takes the
                // else branch, which calls no stock trigger.
                val existingHead = db.transferStockDao().selectHeadById(transactionDto.head.id)
                if (existingHead == null) {
                    // New transaction: stock triggers are applied along with the insert
                    upsertTransferStockWithTriggers(
                        transactionDto.head.toEntity().copy(updatedAt = System.currentTimeMillis(), isSynced = 1),
                        transactionDto.details.map { it.toEntity() },
                        db.transferStockDao(),
                        db.stockDao()
                    )
                } else {
                    // In the update path, updatedAt and isSynced 1 are set on the head only, and
                    // the details are upserted after it exactly as received.
                    db.transferStockDao().upsertHead(
                        transactionDto.head.toEntity().copy(updatedAt = System.currentTimeMillis(), isSynced = 1)
                    )
                    db.transferStockDao().upsertDetails(transactionDto.details.map { it.toEntity() })
                }

                call.response.status(HttpStatusCode.OK)
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                e.printStackTrace()
                call.response.status(HttpStatusCode.InternalServerError)
                call.respond("Error saving TransferStock: ${e.message}")
            }
        }
    }
}
