/*
 * Resolves the tenant database from the email path parameter, answering 404 if there is none. It
 * then upserts the posted entry, stamped with the current time and isSynced 1, and answers 200
 * with an empty body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.models.toEntity

// Stores one posted operating expense.
internal class PostBiayaOperasionalHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!
        val db = registryService.getTenantDb(email)
        if (db == null) {
            call.respond(HttpStatusCode.NotFound)
            return
        }
        val model = call.receive<BiayaOperasionalModel>()
        // Exceptions from receive or upsert are not caught in this handler.
        db.biayaOperasionalDao().upsert(model.toEntity().copy(updatedAt = System.currentTimeMillis(), isSynced = 1))
        call.respond(HttpStatusCode.OK)
    }
}
