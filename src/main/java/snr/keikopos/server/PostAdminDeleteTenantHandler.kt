/*
 * Reads the "email" field of a JSON map body and asks the registry to delete that tenant. It
 * answers 200 when deleteTenant returns true and 404 when it returns false.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.GenericResponse

// Deletes a tenant's folder and registry row; body {"email"}.
internal class PostAdminDeleteTenantHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            // A missing "email" key becomes the empty string, which is still passed to
            // deleteTenant.
            val email = call.receive<Map<String, String>>()["email"].orEmpty()
            if (registryService.deleteTenant(email)) call.respond(GenericResponse(true, "Tenant dihapus"))
            else call.respond(HttpStatusCode.NotFound, GenericResponse(false, "Email tidak terdaftar"))
        }
    }
}
