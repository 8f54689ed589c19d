/*
 * Resolves the tenant database from the email path parameter, loads all biaya rows and maps them
 * to models.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

// Route handler that returns all biaya rows of the tenant database.
internal class GetBiayaHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        with(routingContext) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email)
            if (db == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }

            // An empty table yields an empty JSON list with 200, while a missing tenant yields
            // 404.
            val entities = db.biayaDao().selectAllList()
            val models = entities.map { it.toModel() }

            call.respond(models)
        }
    }
}
