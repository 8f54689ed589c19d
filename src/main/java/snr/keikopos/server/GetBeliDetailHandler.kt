/*
 * Resolves the tenant database, then loads the purchase detail rows of one transaction and maps
 * them to models.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.toModel

// Lists a tenant's purchase details for the transaction given in the "NoTrx" query parameter.
internal class GetBeliDetailHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        // NoTrx comes from the query string, not the path, and may be null here.
        val noTrx = context.call.request.queryParameters["NoTrx"]
        val db = registryService.getTenantDb(email)

        // The tenant check comes first, so an unknown email gives 404 even when NoTrx is absent. A
        // known tenant without NoTrx gets an empty list with 200, and the DAO is never queried.
        if (db != null) {
            if(noTrx == null) {
                context.call.respond(emptyList<BeliDetailModel>())
            } else {
                val details = db.beliDao().selectDetailsByNoTrx(noTrx)
                context.call.respond(details.map { it.toModel() })
            }
        } else {
            context.call.respond(HttpStatusCode.NotFound)
        }
    }
}
