/*
 * Finds the tenant database from the email path parameter (404 if missing), receives one
 * JualTransactionDto and stores it through saveJual with the current time. It answers {"status":
 * "success"}, or 500 with the exception message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.models.JualTransactionDto
import snr.keikopos.models.toEntity

/** Saves one sale: its head, then its details. */
internal class PostJualHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
            try {
                db.saveJual(call.receive<JualTransactionDto>(), System.currentTimeMillis())
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                e.printStackTrace()
                call.respond(HttpStatusCode.InternalServerError, "Error saving Jual: ${e.message}")
            }
        }
    }
}

/**
 * Stamps the head with now and isSynced 1, then upserts the converted details as received, with no
 * stamp and no stock DAO. The batch handler reuses this, so both routes store sales the same way.
 */
internal suspend fun KeikoDatabase.saveJual(dto: JualTransactionDto, now: Long) {
    val head = dto.head.toEntity().copy(updatedAt = now, isSynced = 1)
    jualDao().upsertHead(head)
    jualDao().upsertDetails(dto.details.map { it.toEntity() })
}
