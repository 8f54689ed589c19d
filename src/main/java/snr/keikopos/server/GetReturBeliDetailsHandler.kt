/*
 * Looks up the tenant database for the route's email (404 if none). It then reads the detail lines
 * of the purchase return whose number is in the noTrx route parameter and sends them mapped to
 * models.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

/** Returns the detail lines of one purchase return, looked up by its transaction number. */
internal class GetReturBeliDetailsHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            // Both values are path parameters. `!!` throws if the route does not supply them.
            val noTrx = call.parameters["noTrx"]!!
            val db = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
            val details = db.returBeliDao().selectDetailsByNoTrx(noTrx)
            call.respond(details.map { it.toModel() })
        }
    }
}
