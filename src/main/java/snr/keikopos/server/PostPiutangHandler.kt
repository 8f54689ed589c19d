/*
 * Saves one posted Piutang transaction for the email-selected tenant through savePiutang.
 * savePiutang feeds the single entry into the same applyPiutangInsertWithTriggers routine used for
 * batches. Unknown tenants answer 404, and exceptions answer 500 with their message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.applyPiutangInsertWithTriggers
import snr.keikopos.models.PiutangTransactionDto
import snr.keikopos.models.toEntity

/** Saves one customer payment (piutang), lowering the customer's piutang and the sale's open amount. */
internal class PostPiutangHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
            try {
                db.savePiutang(call.receive<PiutangTransactionDto>(), System.currentTimeMillis())
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                e.printStackTrace()
                // Status and text body are sent together in one respond call.
                call.respond(HttpStatusCode.InternalServerError, "Error saving Piutang: ${e.message}")
            }
        }
    }
}

/**
 * Wrapping the entry in a one-element list lets single saves share the batch routine. now comes
 * from the caller, and it is the updatedAt applied to the entry.
 */
internal suspend fun KeikoDatabase.savePiutang(dto: PiutangTransactionDto, now: Long) {
    applyPiutangInsertWithTriggers(
        entries = listOf(dto.entry.toEntity().copy(updatedAt = now, isSynced = 1)),
        piutangDao = piutangDao(),
        customerDao = customerDao(),
        jualDao = jualDao()
    )
}
