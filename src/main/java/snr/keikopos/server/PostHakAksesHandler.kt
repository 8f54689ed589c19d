/*
 * requireValidAuth must accept the caller (else 401) and the tenant database must exist (else
 * 404). The posted model is then upserted, and the handler answers with GenericResponse(success =
 * true).
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.GenericResponse
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.toEntity

// Stores the posted access rights (hak akses) of one user level.
internal class PostHakAksesHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!
        if (!call.requireValidAuth(email)) {
            call.respond(HttpStatusCode.Unauthorized)
            return
        }
        val db = registryService.getTenantDb(email)
        if (db == null) {
            call.respond(HttpStatusCode.NotFound)
            return
        }
        val model = call.receive<HakAksesModel>()
        // The current time goes into version here; no updatedAt or sync flag is set, unlike the
        // other handlers.
        db.hakAksesDao().upsert(model.toEntity().copy(version = System.currentTimeMillis()))
        call.respond(GenericResponse(success = true))
    }
}
