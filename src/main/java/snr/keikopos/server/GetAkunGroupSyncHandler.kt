/*
 * Serves a tenant's AkunGroup rows to a syncing client. It checks the caller against the email
 * path parameter, opens that tenant's database, and returns either the rows after a version or the
 * whole table, mapped to models.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

class GetAkunGroupSyncHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            // The auth check runs before the database lookup, so an unauthorized caller gets 401
            // even for an unknown tenant.
            if (!call.requireValidAuth(email)) {
                call.respond(HttpStatusCode.Unauthorized)
                return
            }
            // A missing, non-numeric or negative lastVersion ends up at or below 0 and takes the
            // full-list branch; for example, lastVersion=abc behaves like no parameter.
            val lastVersion = call.request.queryParameters["lastVersion"]?.toLongOrNull() ?: 0L
            val db = registryService.getTenantDb(email)
            if (db == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }
            try {
                // Incremental sync when the client already has a version, full list otherwise
                val data = if (lastVersion > 0) {
                    db.akunGroupDao().selectAfter(lastVersion)
                } else {
                    db.akunGroupDao().selectAllList()
                }
                call.respond(data.map { it.toModel() })
            } catch (e: Exception) {
                e.printStackTrace()
                // The status is set before the text is sent, so the message goes out as 500
                // instead of the default 200.
                call.response.status(HttpStatusCode.InternalServerError)
                call.respond("Error syncing AkunGroup: ${e.message}")
            }
        }
    }
}
