/*
 * Stores one posted item (barang) in the tenant database chosen by the email path parameter,
 * upserting it and answering 200 with an empty body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.BarangModel
import snr.keikopos.models.toEntity

internal class PostBarangHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!
        val db = registryService.getTenantDb(email)

        // The tenant is checked before the body is read, so a malformed body sent for an unknown
        // tenant still gets 404 rather than a decoding error.
        if (db == null) {
            call.respond(HttpStatusCode.NotFound)
            return
        }

        val model = call.receive<BarangModel>()
        // Stamp the entity with the current time and flag it before storing
        val entity = model.toEntity().copy(updatedAt = System.currentTimeMillis(), syncStatus = 1)
        db.barangDao().upsert(entity)
        call.respond(HttpStatusCode.OK)
    }
}
