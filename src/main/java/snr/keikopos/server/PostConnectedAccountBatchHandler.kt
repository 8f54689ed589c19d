/*
 * Stores a posted list of connected accounts for the tenant named by the email path parameter. The
 * caller must pass requireValidAuth (else 401) and the tenant database must exist (else 404); the
 * whole list is then stamped and written with one upsertAll call. Exceptions while reading or
 * saving are printed and answered with 500 and their message; success answers {"status":
 * "success"}.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.ConnectedAccountModel
import snr.keikopos.models.toEntity

internal class PostConnectedAccountBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        with(routingContext) {
            val email = call.parameters["email"]!!
            // Authorization runs before the tenant lookup, so an unauthorized caller gets 401
            // whether or not the tenant exists.
            if (!call.requireValidAuth(email)) {
                call.respond(HttpStatusCode.Unauthorized)
                return
            }
            val database = registryService.getTenantDb(email)
            if (database == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }
            try {
                val accounts = call.receive<List<ConnectedAccountModel>>()
                val now = System.currentTimeMillis()
                // Stamp every incoming account with the save time and mark it as synced
                val toUpsert = accounts.map { model -> model.toEntity().copy(updatedAt = now, isSynced = 1) }
                database.connectedAccountDao().upsertAll(toUpsert)
                call.response.status(HttpStatusCode.OK)
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                e.printStackTrace()
                call.response.status(HttpStatusCode.InternalServerError)
                call.respond("Error saving ConnectedAccount Batch: ${e.message}")
            }
        }
    }
}
