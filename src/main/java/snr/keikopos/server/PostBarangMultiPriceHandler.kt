/*
 * Checks the caller with requireValidAuth, finds the tenant database from the email path
 * parameter, and upserts the posted price level with the current time and isSynced 1, answering
 * 200 with an empty body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.toEntity

// Stores one posted price level of an item.
internal class PostBarangMultiPriceHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!
        // Authorization is checked before the tenant lookup, so an unauthorized caller gets 401
        // whether or not the tenant exists.
        if (!call.requireValidAuth(email)) {
            call.respond(HttpStatusCode.Unauthorized)
            return
        }
        val db = registryService.getTenantDb(email)
        if (db == null) {
            call.respond(HttpStatusCode.NotFound)
            return
        }
        val model = call.receive<BarangMultiPriceModel>()
        db.barangMultiPriceDao().upsert(model.toEntity().copy(updatedAt = System.currentTimeMillis(), isSynced = 1))
        call.respond(HttpStatusCode.OK)
    }
}
