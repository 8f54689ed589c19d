/*
 * Resolves the tenant database from the email path parameter and maps each purchase header to its
 * model.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

/** Responds with all purchase headers of a tenant. */
internal class GetBeliHandler(
    private val registryService: RegistryService,
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!

            val db = registryService.getTenantDb(email)
            if (db == null) { call.respond(HttpStatusCode.NotFound); return }

            // Every header is loaded at once, with no paging; GetBeliHeadPagedHandler serves the
            // paged, filtered form.
            val items = db.beliDao().selectAllHeadList()

            call.respond(items.map { it.toModel() })
        }
    }
}
