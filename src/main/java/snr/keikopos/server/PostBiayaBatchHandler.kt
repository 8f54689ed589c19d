/*
 * Stores a posted list of expenses (biaya) for the tenant named by the email path parameter,
 * upserting each separately with one shared timestamp and syncStatus 1. An unknown tenant gets
 * 404, and success answers 200 with an empty body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.toEntity

internal class PostBiayaBatchHandler(
    private val registryService: RegistryService,
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(routingContext: RoutingContext) {
        with(routingContext) {
            val email = call.parameters["email"]!!
            val db =
                registryService.getTenantDb(email) ?: run {
                    call.respond(HttpStatusCode.NotFound)
                    return
                }
            val models = call.receive<List<BiayaModel>>()
            val now = System.currentTimeMillis()
            // No try block surrounds the loop, so a failing upsert ends the request with the
            // earlier items already stored.
            for (model in models) {
                val e = model.toEntity().copy(updatedAt = now, syncStatus = 1)
                db.biayaDao().upsert(e)
            }
            call.respond(HttpStatusCode.OK)
        }
    }
}
