/*
 * Receives one purchase for the tenant chosen by the email path parameter and passes it to
 * saveBeli with the current time. A missing tenant gives 404, and any exception is printed and
 * answered with 500 and its message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.upsertBeliDetailsWithTriggers
import snr.keikopos.models.BeliTransactionDto
import snr.keikopos.models.toEntity

/** Saves one purchase (head and details); a resend replaces its old details and their stock effect. */
internal class PostBeliHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
            try {
                db.saveBeli(call.receive<BeliTransactionDto>(), System.currentTimeMillis())
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                e.printStackTrace()
                call.respond(HttpStatusCode.InternalServerError, "Error saving Beli: ${e.message}")
            }
        }
    }
}

/**
 * Upserts the head first, then reads the details already stored under head.noTrx and passes them
 * with the new details to upsertBeliDetailsWithTriggers; the read comes before any new detail is
 * written, so it still sees the previous rows.
 */
internal suspend fun KeikoDatabase.saveBeli(dto: BeliTransactionDto, now: Long) {
    val head = dto.head.toEntity().copy(updatedAt = now, isSynced = 1)
    beliDao().upsertHead(head)
    upsertBeliDetailsWithTriggers(dto.details.map { it.toEntity() }, beliDao().selectDetailsByNoTrx(head.noTrx), beliDao(), stockDao())
}
