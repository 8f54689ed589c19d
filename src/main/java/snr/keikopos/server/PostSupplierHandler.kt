/*
 * Upserts one posted supplier for a tenant directly through the supplier DAO, stamping updatedAt
 * with the server clock and syncStatus with 1, and answers 200 with no body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.toEntity

internal class PostSupplierHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {

            val email = call.parameters["email"]!!

            val db = registryService.getTenantDb(email) ?: run {
                call.respond(HttpStatusCode.NotFound)
                return
            }

            // There is no try/catch here, so a body that fails to deserialize throws out of the
            // handler.
            val model = call.receive<SupplierModel>()
            val dao = db.supplierDao()
            // Stamp the modification time and mark the record with status 1
            val entity = model.toEntity().copy(
                updatedAt = System.currentTimeMillis(),
                syncStatus = 1
            )
            // Unlike the batch endpoint, this single save does not go through
            // syncSuppliersWithTriggers.
            dao.upsert(entity)

            call.respond(HttpStatusCode.OK)
        }
    }
}
