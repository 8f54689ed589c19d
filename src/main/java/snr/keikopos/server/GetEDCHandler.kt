/*
 * Resolves the tenant database from the email path parameter and sends all EDC rows mapped to
 * models.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

internal class GetEDCHandler(
    private val registryService: RegistryService,
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(routingContext: RoutingContext) {
        with(routingContext) {
                    val email = call.parameters["email"]!!
                    // run lets the 404 response and the early return share one elvis branch when
                    // the tenant is unknown.
                    val db = registryService.getTenantDb(email) ?: run {
                        call.respond(HttpStatusCode.NotFound)
                        return
                    }
                    // An empty EDC table gives an empty list with 200.
                    val rows = db.edcDao().selectAllList().map { it.toModel() }
                    call.respond(rows)
        }
    }
}
