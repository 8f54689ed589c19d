/*
 * Confirms that the e-mail is registered, then passes type and expired from the JSON map body
 * unchanged to updateSubscription and reports success.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.GenericResponse

// Sets a tenant's subscription; body {"email", "type", "expired"}.
internal class PostAdminUpdateSubscriptionHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val req = call.receive<Map<String, String>>()
            val email = req["email"].orEmpty()
            // The existence check comes first, so an unknown e-mail gets 404 and
            // updateSubscription is never called for it.
            if (!registryService.isEmailExists(email)) return call.respond(HttpStatusCode.NotFound, GenericResponse(false, "Email tidak terdaftar"))
            // Missing type or expired keys become empty strings rather than failing the request.
            registryService.updateSubscription(email, req["type"].orEmpty(), req["expired"].orEmpty())
            call.respond(GenericResponse(true, "Langganan diperbarui"))
        }
    }
}
