/*
 * Stores one posted bound device for the tenant named by the email path parameter.
 * requireValidAuth must accept the caller (else 401) and the tenant must exist (else 404). The
 * model is then upserted with the current time and isSynced 1, and 200 is sent with an empty body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.entities.toEntity
import snr.keikopos.models.BoundedDeviceModel

internal class PostBoundedDeviceHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        with(routingContext) {
            val email = call.parameters["email"]!!
            if (!call.requireValidAuth(email)) {
                call.respond(HttpStatusCode.Unauthorized)
                return
            }
            val db = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
            val model = call.receive<BoundedDeviceModel>()
            db.boundedDeviceDao().upsert(model.toEntity().copy(updatedAt = System.currentTimeMillis(), isSynced = 1))
            call.respond(HttpStatusCode.OK)
        }
    }
}
