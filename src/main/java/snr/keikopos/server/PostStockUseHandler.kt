/*
 * Saves one stock-use transaction for a tenant and defines saveStockUse, the write path the batch
 * handler also uses: the head is stamped and upserted, then the details are upserted.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.models.StockUseTransactionDto
import snr.keikopos.models.toEntity

/** Saves one stock use (head and details). */
internal class PostStockUseHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
            try {
                db.saveStockUse(call.receive<StockUseTransactionDto>(), System.currentTimeMillis())
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                e.printStackTrace()
                call.respond(HttpStatusCode.InternalServerError, "Error saving StockUse: ${e.message}")
            }
        }
    }
}

/**
 * Only the head gets updatedAt and isSynced 1; the details are converted and upserted unchanged
 * after the head, and no transaction is opened here around the two calls.
 */
internal suspend fun KeikoDatabase.saveStockUse(dto: StockUseTransactionDto, now: Long) {
    stockUseDao().upsertHead(dto.head.toEntity().copy(updatedAt = now, isSynced = 1))
    stockUseDao().upsertDetails(dto.details.map { it.toEntity() })
}
