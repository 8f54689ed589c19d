package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// Deletes a tenant's purchase header by id.
internal class DeleteBeliHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(call: RoutingContext) {
        val email = call.call.parameters["email"]!!
        val id = call.call.parameters["id"]!!
        val db = registryService.getTenantDb(email)

        if (db != null) {
            db.beliDao().deleteHead(id)
            call.call.respond(HttpStatusCode.OK)
        } else {
            call.call.respond(HttpStatusCode.NotFound)
        }
    }
}
