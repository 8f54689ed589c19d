/*
 * Receives one HutangTransactionDto for the tenant named by the email path parameter and saves it
 * through saveHutang with the current time. Exceptions are printed and answered with 500 and their
 * message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.models.HutangTransactionDto
import snr.keikopos.models.toEntity

/** Saves one supplier payment (hutang). */
internal class PostHutangHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
            try {
                db.saveHutang(call.receive<HutangTransactionDto>(), System.currentTimeMillis())
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                e.printStackTrace()
                call.respond(HttpStatusCode.InternalServerError, "Error saving Hutang: ${e.message}")
            }
        }
    }
}

/**
 * Only dto.entry is stored: it is converted, stamped with now and isSynced 1, and upserted. The
 * batch handler calls this too, so both routes store entries the same way.
 */
internal suspend fun KeikoDatabase.saveHutang(dto: HutangTransactionDto, now: Long) {
    hutangDao().upsert(dto.entry.toEntity().copy(updatedAt = now, isSynced = 1))
}
