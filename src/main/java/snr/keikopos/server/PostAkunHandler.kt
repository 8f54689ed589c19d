/*
 * Upserts one account received as JSON into the tenant database. The stored row is stamped with
 * the server time and isSynced = 1. A missing tenant gets 404 before the body is read.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.AkunModel
import snr.keikopos.models.toEntity

internal class PostAkunHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
            // A body that cannot be read as AkunModel throws inside the try and is answered with
            // 500 and the error text.
            try {
                // copy overwrites updatedAt and isSynced, so values sent by the client never reach
                // the DAO.
                val entity = call.receive<AkunModel>().toEntity().copy(updatedAt = System.currentTimeMillis(), isSynced = 1)
                db.akunDao().upsert(entity)
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                call.response.status(HttpStatusCode.InternalServerError)
                call.respond("Error saving Akun: ${e.message}")
            }
        }
    }
}
