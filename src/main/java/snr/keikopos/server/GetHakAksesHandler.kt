/*
 * Answers a request for a tenant's access rights. The handler class only forwards its routing
 * context to the hakAksesList extension. That extension checks auth, opens the tenant database and
 * responds with every row mapped to its model.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

// Lists every access right (hak akses) in the tenant database that belongs to the given email.
class GetHakAksesHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        context.hakAksesList(registryService)
    }
}

/**
 * Public extension, so any route can run the same steps. It sends 401 when auth fails for the
 * email and 404 when no tenant database exists for it.
 */
suspend fun RoutingContext.hakAksesList(registryService: RegistryService) {
    val email = call.parameters["email"]!!
    if (!call.requireValidAuth(email)) {
        call.respond(HttpStatusCode.Unauthorized); return
    }
    val db = registryService.getTenantDb(email)
    if (db == null) {
        call.respond(HttpStatusCode.NotFound); return
    }
    val result = db.hakAksesDao().getAllHakAkses().map { it.toModel() }
    call.respond(result)
}
