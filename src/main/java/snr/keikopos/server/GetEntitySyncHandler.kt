/*
 * Serves a sync pull for the entity named in the route. It checks auth for the email and reads
 * lastVersion and maxAgeDays from the query. It then finds the tenant database and passes the
 * database, entity name, version and cutoff to syncList, whose result becomes the response body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// One entity's rows changed after `lastVersion` (transactions also within `maxAgeDays`), chosen as SyncBatch does.
internal class GetEntitySyncHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            // Auth is checked before any query value is read. On failure the handler sends 401 and
            // never touches the tenant database.
            if (!call.requireValidAuth(email)) return call.respond(HttpStatusCode.Unauthorized)
            val lastVersion = call.request.queryParameters["lastVersion"]?.toLongOrNull() ?: 0L
            val maxAgeDays = call.request.queryParameters["maxAgeDays"]?.toLongOrNull() ?: 60L
            val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
            // maxAgeDays is a Long, so the whole product stays in Long arithmetic. The default 60
            // gives 60*24*60*60*1000 = 5,184,000,000 ms, which is too large for an Int. The cutoff
            // is that many milliseconds before now.
            val cutoff = System.currentTimeMillis() - (maxAgeDays * 24 * 60 * 60 * 1000)
            call.respond(syncList(db, call.parameters["entity"]!!, lastVersion, cutoff))
        }
    }
}
