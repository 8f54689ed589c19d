/*
 * Sends every biaya row of the tenant that matches the query text, mapped to models, or 404 when
 * the email has no tenant database.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

class GetBiayaFilteredHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend operator fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        // A missing query becomes an empty string. The whole filtered result is returned, with no
        // limit or offset.
        val query = context.call.request.queryParameters["query"] ?: ""
        val db = registryService.getTenantDb(email)
        if (db == null) {
            context.call.respond(HttpStatusCode.NotFound)
            return
        }
        val dao = db.biayaDao()
        val entities = dao.selectFiltered(query)
        val models = entities.map { it.toModel() }
        context.call.respond(models)
    }
}
