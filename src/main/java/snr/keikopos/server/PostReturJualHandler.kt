/*
 * Saves a single ReturJual transaction for a tenant and defines saveReturJual, the write path it
 * shares with the batch handler, which stores the head and then its details.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.models.ReturJualTransactionDto
import snr.keikopos.models.toEntity

/** Saves one sales return (head and details). */
internal class PostReturJualHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
            try {
                db.saveReturJual(call.receive<ReturJualTransactionDto>(), System.currentTimeMillis())
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                e.printStackTrace()
                call.respond(HttpStatusCode.InternalServerError, "Error saving ReturJual: ${e.message}")
            }
        }
    }
}

/**
 * Only the head is stamped with the given time and isSynced 1; the details are converted and
 * upserted as sent. The head is upserted before the details, and saveReturJual itself opens no
 * transaction around the two calls.
 */
internal suspend fun KeikoDatabase.saveReturJual(dto: ReturJualTransactionDto, now: Long) {
    returJualDao().upsertHead(dto.head.toEntity().copy(updatedAt = now, isSynced = 1))
    returJualDao().upsertDetails(dto.details.map { it.toEntity() })
}
