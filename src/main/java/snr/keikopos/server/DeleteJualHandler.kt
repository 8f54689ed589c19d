/*
 * Deletes a sale head by id in the tenant database chosen by email, and answers 404 only when the
 * tenant is unknown.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

internal class DeleteJualHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        with(routingContext) {
            val emailRaw = call.parameters["email"]!!
            val id = call.parameters["id"]!!

            val db = registryService.getTenantDb(emailRaw)
            if (db == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }

            val dao = db.jualDao()
            // Only jualDao().deleteHead is called here. This handler does not change any customer
            // piutang, stock or piutang rows, and an id with no row still answers 200.
            dao.deleteHead(id)
            call.respond(HttpStatusCode.OK)
        }
    }
}
