/*
 * Soft-deletes a supplier: the row is kept, with isDeleted set to 1 and a new updatedAt.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

internal class DeleteSupplierHandler(
    private val registryService: RegistryService,
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val id = call.parameters["id"]!!
            // return inside run ends invoke right after the 404 for an unknown tenant.
            val db = registryService.getTenantDb(email) ?: run {
                call.respond(HttpStatusCode.NotFound)
                return
            }
            val sup = db.supplierDao().selectById(id)
            if (sup != null) {
                // Every other field, including hutang, is copied unchanged.
                db.supplierDao().upsert(sup.copy(updatedAt = System.currentTimeMillis(), isDeleted = 1))
            }
            // The reply is 200 even when no supplier has this id, so calling it again gives the
            // same answer.
            call.respond(HttpStatusCode.OK)
        }
    }
}
