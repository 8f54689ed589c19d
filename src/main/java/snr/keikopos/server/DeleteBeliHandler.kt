/*
 * Handles a DELETE for a purchase by passing the id path parameter to beliDao().deleteHead in the
 * tenant's database.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// Deletes a tenant's purchase header by id.
internal class DeleteBeliHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        val id = context.call.parameters["id"]!!
        // A null database means no tenant is registered for this email, which leads to the 404
        // below.
        val db = registryService.getTenantDb(email)

        if (db != null) {
            // This handler calls only deleteHead and none of the stock triggers, so the stock that
            // purchase details added is not changed here.
            db.beliDao().deleteHead(id)
            context.call.respond(HttpStatusCode.OK)
        } else {
            context.call.respond(HttpStatusCode.NotFound)
        }
    }
}
