/*
 * After an auth check, selects the journal heads past lastVersion. It pairs each head with its own
 * lines in a JurnalTransactionDto, so every head arrives together with its details in one
 * response.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.JurnalTransactionDto
import snr.keikopos.models.toModel

// Returns the journal entries (with their lines) changed after the `lastVersion` query parameter (default 0: all).
internal class GetJurnalSyncHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            if (!call.requireValidAuth(email)) return call.respond(HttpStatusCode.Unauthorized)
            val lastVersion = call.request.queryParameters["lastVersion"]?.toLongOrNull() ?: 0L
            val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
            // Runs one detail query per selected head, keyed by head.id. The list keeps the order
            // selectAfter returns.
            call.respond(db.jurnalHeadDao().selectAfter(lastVersion).map { head ->
                JurnalTransactionDto(head.toModel(), db.jurnalDetailDao().selectDetailsByHeadId(head.id).map { it.toModel() })
            })
        }
    }
}
