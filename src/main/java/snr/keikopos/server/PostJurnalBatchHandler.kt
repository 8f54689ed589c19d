/*
 * Takes a posted list of Jurnal transactions for the tenant named by the email path parameter and
 * upserts, for each one, its head row and then its detail rows into that tenant's database. The
 * auth check and the tenant lookup both run before the body is read, so a 401 or 404 is sent
 * without parsing anything. An exception during parsing or saving becomes a 500 carrying the
 * exception message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.JurnalTransactionDto
import snr.keikopos.models.toEntity

class PostJurnalBatchHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        if (!context.call.requireValidAuth(email)) return context.call.respond(HttpStatusCode.Unauthorized)
        val db = registryService.getTenantDb(email) ?: return context.call.respond(HttpStatusCode.NotFound)
        try {
            val batch = context.call.receive<List<JurnalTransactionDto>>()
            // Read once, so every head and detail row of the whole batch gets the same updatedAt
            // value.
            val now = System.currentTimeMillis()
            // Each stored head and detail row is stamped with the batch time and flagged as synced
            batch.forEach { tx ->
                db.jurnalHeadDao().upsertHead(tx.head.toEntity().copy(updatedAt = now, isSynced = 1))
                db.jurnalDetailDao().upsertDetails(tx.details.map { it.toEntity().copy(updatedAt = now, isSynced = 1) })
            }
            context.call.response.status(HttpStatusCode.OK)
            context.call.respond(mapOf("status" to "success"))
        } catch (e: Exception) {
            e.printStackTrace()
            context.call.response.status(HttpStatusCode.InternalServerError)
            context.call.respond("Error saving Jurnal Batch: ${e.message}")
        }
    }
}
