/*
 * Responds with all sale headers in the tenant database for the route's email, each mapped to its
 * model. It sends 404 when getTenantDb finds no database.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

internal class GetJualHandler(
    private val registryService: RegistryService,
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email) ?: run {
                call.respond(HttpStatusCode.NotFound)
                return
            }
            // Whole header list with no paging or filter. GetJualHeadPagedHandler serves the paged
            // form.
            val rows = db.jualDao().selectAllHeadList().map { it.toModel() }
            call.respond(rows)
        }
    }
}
