/*
 * Stores a posted list of suppliers for one tenant. Each model becomes an entity stamped with
 * updatedAt and syncStatus 1, and the whole list goes to syncSuppliersWithTriggers with the
 * supplier DAO.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.dao.syncSuppliersWithTriggers
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.toEntity

internal class PostSupplierBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {

            val email = call.parameters["email"]!!

            val db = registryService.getTenantDb(email) ?: run {
                call.respond(HttpStatusCode.NotFound)
                return
            }

            // The clock is read once per model inside the map below, so rows of one batch may
            // differ by a few milliseconds in updatedAt.
            val models = call.receive<List<SupplierModel>>()
            // Stamp the modification time and mark each record with status 1
            val entities = models.map { model ->
                model.toEntity()
                    .copy(updatedAt = System.currentTimeMillis(), syncStatus = 1)
            }
            val dao = db.supplierDao()
            syncSuppliersWithTriggers(entities, dao)

            call.respond(HttpStatusCode.OK)
        }
    }
}
