/*
 * Stores one posted sale void for the tenant named by the email path parameter. A missing tenant
 * gives 404; otherwise the JualVoidModel is converted, stamped and upserted, and the handler
 * answers 200 with {"status": "success"}. Any exception while reading or saving is printed and
 * answered with 500 and its message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.JualVoidModel
import snr.keikopos.models.toEntity

internal class PostJualVoidHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        with(routingContext) {
            val emailRaw = call.parameters["email"]!!
            val db = registryService.getTenantDb(emailRaw)
            // The tenant is checked before the body is read, so a malformed body sent for an
            // unknown tenant still gets 404 rather than 500.
            if (db == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }

            try {
                val voidModel = call.receive<JualVoidModel>()
                val dao = db.jualVoidDao()

                // Mark as synced and stamp with the current server time
                val syncEntity = voidModel.toEntity().copy(
                    isSynced = 1,
                    updatedAt = System.currentTimeMillis()
                )

                dao.upsert(syncEntity)
                call.response.status(HttpStatusCode.OK)
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                e.printStackTrace()
                call.response.status(HttpStatusCode.InternalServerError)
                call.respond("Error saving JualVoid: ${e.message}")
            }
        }
    }
}
