/*
 * Upserts one account group received as JSON into the tenant database. The stored row is stamped
 * with the server time and isSynced = 1. An unknown tenant gets 404.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.AkunGroupModel
import snr.keikopos.models.toEntity

internal class PostAkunGroupHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
            // Parsing and the upsert share this try, so either failing gives a 500 text reply that
            // includes the exception message.
            try {
                // The client's updatedAt and isSynced values are discarded by copy in favour of
                // the current server time and 1.
                val entity = call.receive<AkunGroupModel>().toEntity().copy(updatedAt = System.currentTimeMillis(), isSynced = 1)
                db.akunGroupDao().upsert(entity)
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                call.response.status(HttpStatusCode.InternalServerError)
                call.respond("Error saving AkunGroup: ${e.message}")
            }
        }
    }
}
