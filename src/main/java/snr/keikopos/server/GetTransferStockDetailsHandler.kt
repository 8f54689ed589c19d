/*
 * Replies with the detail lines of one stock transfer, chosen by the "noTrx" path segment within
 * the tenant database chosen by "email", each mapped to a response model.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

class GetTransferStockDetailsHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val call = context.call

        val email = call.parameters["email"]!!
        val noTrx = call.parameters["noTrx"]!!

        // The tenant lookup comes before any DAO use. With no database, the call ends here with
        // 404.
        val db = registryService.getTenantDb(email)
        if (db == null) {
            call.respond(HttpStatusCode.NotFound)
            return
        }

        val details = db.transferStockDao()
            .selectDetailsByNoTrx(noTrx)

        call.respond(details.map { it.toModel() })
    }
}
