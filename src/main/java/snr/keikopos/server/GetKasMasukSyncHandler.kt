/*
 * Incremental pull for KasMasuk. The auth check on the email runs first (401 on failure), then the
 * tenant lookup (404 if none). The rows from selectAfter are mapped to models and sent as the
 * body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

// Returns the tenant's KasMasuk rows changed after the `lastVersion` query parameter (default 0: all).
internal class GetKasMasukSyncHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            // Failed auth returns from invoke right after the 401, before lastVersion is parsed or
            // the database is opened.
            if (!call.requireValidAuth(email)) return call.respond(HttpStatusCode.Unauthorized)
            val lastVersion = call.request.queryParameters["lastVersion"]?.toLongOrNull() ?: 0L
            val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
            call.respond(db.kasMasukDao().selectAfter(lastVersion).map { it.toModel() })
        }
    }
}
