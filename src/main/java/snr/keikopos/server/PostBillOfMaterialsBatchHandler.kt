/*
 * Stores a posted list of bill-of-materials rows for the tenant named by the email path parameter,
 * once requireValidAuth accepts the caller. Each row gets syncedAt from the clock, and the list is
 * upserted in one DAO call. Read or save failures give 500 with the exception message; success
 * gives 200 with {"status": "success"}.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.BillOfMaterialsModel
import snr.keikopos.models.toEntity

internal class PostBillOfMaterialsBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            // Authorization comes before the tenant lookup, so an unauthorized caller gets 401
            // even for an unknown tenant.
            if (!call.requireValidAuth(email)) {
                call.respond(HttpStatusCode.Unauthorized)
                return
            }
            val db = registryService.getTenantDb(email) ?: run {
                call.respond(HttpStatusCode.NotFound); return
            }
            try {
                val boms = call.receive<List<BillOfMaterialsModel>>()
                val dao  = db.billOfMaterialsDao()
                val items = boms.map {
                    it.toEntity().copy(syncedAt = System.currentTimeMillis())
                }
                dao.upsert(items)
                call.response.status(HttpStatusCode.OK)
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                call.response.status(HttpStatusCode.InternalServerError)
                call.respond("Error saving BillOfMaterials Batch: ${e.message}")
            }
        }
    }
}
