/*
 * Upserts one posted KasMasuk record into the tenant database named by the email path parameter.
 * An unknown tenant answers 404, and a parse or save exception answers 500 with its message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.KasMasukModel
import snr.keikopos.models.toEntity

internal class PostKasMasukHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
            try {
                // The updatedAt and isSynced that toEntity produced are overwritten with the
                // server time and 1 before saving.
                val entity = call.receive<KasMasukModel>().toEntity().copy(updatedAt = System.currentTimeMillis(), isSynced = 1)
                db.kasMasukDao().upsert(entity)
                // Success sends a small status map with the default 200.
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                call.response.status(HttpStatusCode.InternalServerError)
                call.respond("Error saving KasMasuk: ${e.message}")
            }
        }
    }
}
