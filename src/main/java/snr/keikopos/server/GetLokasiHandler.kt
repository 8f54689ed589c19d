/*
 * Responds with every lokasi row in the tenant database for the route's email, mapped to models.
 * It sends 404 when getTenantDb finds none.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

class GetLokasiHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend operator fun invoke(context: RoutingContext) {
        with(context) {
            // `!!` throws if the route carries no email parameter; `let` limits the email to the
            // lookup below.
            call.parameters["email"]!!.let { email ->
                val database = registryService.getTenantDb(email)

                if (database == null) {
                    call.respond(HttpStatusCode.NotFound)
                } else {
                    val list = database.lokasiDao().selectAllList().map { it.toModel() }
                    call.respond(list)
                }
            }
        }
    }
}
