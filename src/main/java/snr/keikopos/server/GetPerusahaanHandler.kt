/*
 * Checks auth for the route's email (401 on failure) and looks up the tenant database (404 if
 * absent). It then sends the tenant's company record wrapped in a list.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

// Responds with the tenant's company (perusahaan) as a list of at most one.
internal class GetPerusahaanHandler(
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
        // getPerusahaan may return null. In that case the body is an empty list with status 200,
        // so the body is a list in both cases.
        call.respond(db.perusahaanDao().getPerusahaan()?.let { listOf(it.toModel()) } ?: emptyList())
    }
}
