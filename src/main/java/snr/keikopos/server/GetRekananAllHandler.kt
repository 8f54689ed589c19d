/*
 * Returns every rekanan row of a tenant, mapped to models. Auth for the route's email is checked
 * first (401 on failure), and a missing tenant database gives 404.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

internal class GetRekananAllHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            if (!call.requireValidAuth(email)) {
                call.respond(HttpStatusCode.Unauthorized)
                return
            }

            val userDb = registryService.getTenantDb(email)

            if (userDb == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }

            // Whole list with no paging, search or version filter.
            call.respond(
                userDb.rekananDao().selectAllList().map {
                    it.toModel()
                }
            )
        }
    }
}
