/*
 * Returns the detail lines of one sale from the tenant database of the route's email. The sale is
 * chosen by the NoTrx query parameter. The tenant lookup comes first, so an unknown email gets 404
 * whether or not NoTrx is given.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.toModel

internal class GetJualDetailHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        // Read from the query string, not the path, and matched with its capital N. When absent it
        // is null.
        val noTrx = context.call.request.queryParameters["NoTrx"]
        val db = registryService.getTenantDb(email)
        if (db != null) {
            if (noTrx != null) {
                val dao = db.jualDao()
                val details = dao.selectDetailsByNoTrx(noTrx)
                val models = details.map { it.toModel() }
                context.call.respond(models)
            } else {
                // Without NoTrx the answer is a 200 with an empty list, not an error status.
                context.call.respond(emptyList<JualDetailModel>())
            }
        } else {
            context.call.respond(HttpStatusCode.NotFound)
        }
    }
}
