/*
 * Upserts a posted list of KasKeluar records into the tenant database named by the email path
 * parameter, one upsert per record. All records are stamped with a single batch time and flagged
 * as synced. An unknown tenant gives 404, and an exception while parsing or saving gives 500 with
 * its message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.KasKeluarModel
import snr.keikopos.models.toEntity

internal class PostKasKeluarBatchHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
            try {
                val list = call.receive<List<KasKeluarModel>>()
                val now = System.currentTimeMillis()
                list.forEach { db.kasKeluarDao().upsert(it.toEntity().copy(updatedAt = now, isSynced = 1)) }
                // No status is set on success, so the response goes out with the default 200.
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                call.response.status(HttpStatusCode.InternalServerError)
                call.respond("Error saving KasKeluar Batch: ${e.message}")
            }
        }
    }
}
