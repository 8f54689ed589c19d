/*
 * Soft-deletes a stock location: the row is kept, marked with isDeleted 1 and given a new
 * updatedAt. The isDeleted field goes to clients through LokasiModel.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

internal class DeleteLokasiHandler(
    private val registryService: RegistryService,
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(routingContext: RoutingContext) {
        with(routingContext) {
                    val email = call.parameters["email"]!!
                    // The tenant is looked up before id is read, so an unknown email answers 404
                    // even when the id parameter is missing, instead of failing at the !! below.
                    val db = registryService.getTenantDb(email) ?: run {
                        call.respond(HttpStatusCode.NotFound)
                        return
                    }
                    val id = call.parameters["id"]!!
                    // Soft delete: the row is kept and only flagged as deleted.
                    db.lokasiDao().selectById(id)?.let {
                        // Every other field is copied unchanged. An id with no row is skipped, and
                        // the response is still 200.
                        db.lokasiDao().upsert(it.copy(updatedAt = System.currentTimeMillis(), isDeleted = 1))
                    }
                    call.respond(HttpStatusCode.OK)
        }
    }
}
