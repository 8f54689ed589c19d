/*
 * Stores one posted bill-of-materials row for the tenant named by the email path parameter. It
 * answers 401 if requireValidAuth rejects the caller, 404 for an unknown tenant, 500 with the
 * exception message on failure, and otherwise {"status": "success"}.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.BillOfMaterialsModel
import snr.keikopos.models.toEntity

internal class PostBillOfMaterialsHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            if (!call.requireValidAuth(email)) return call.respond(HttpStatusCode.Unauthorized)
            val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
            try {
                val entity = call.receive<BillOfMaterialsModel>().toEntity().copy(syncedAt = System.currentTimeMillis())
                // The single row is wrapped in a list because the DAO's upsert takes a list here,
                // as in the batch handler.
                db.billOfMaterialsDao().upsert(listOf(entity))
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                call.response.status(HttpStatusCode.InternalServerError)
                call.respond("Error saving BillOfMaterials: ${e.message}")
            }
        }
    }
}
