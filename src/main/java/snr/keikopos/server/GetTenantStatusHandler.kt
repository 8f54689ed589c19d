/*
 * Reports whether a tenant's database can be opened and read. It answers 400 with plain text when
 * the email segment is missing, and 404 when the registry has no database for it. Otherwise it
 * sends a StatusResponse with the email and the number of tenant info rows. Any throwable from the
 * lookup or the query is printed and turned into a 500 text reply that carries its message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

class GetTenantStatusHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        // Here email is read as nullable and checked, so a missing segment yields 400 instead of a
        // thrown exception.
        val email = context.call.parameters["email"]
        if (email == null) {
            context.call.respondText("Missing email", status = HttpStatusCode.BadRequest)
            return
        }

        try {
            val db = registryService.getTenantDb(email)
            if (db == null) {
                context.call.respondText("Tenant not found", status = HttpStatusCode.NotFound)
                return
            }

            val info = db.tenantInfoDao().selectAll()
            context.call.respond(StatusResponse(email, info.size))
        } catch (t: Throwable) {
            t.printStackTrace()
            context.call.respondText("Internal server error: ${t.message}", status = HttpStatusCode.InternalServerError)
        }
    }
}
