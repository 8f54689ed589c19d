package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// Responds with the number of barang rows in the tenant database for the given email.
internal class GetBarangTotalCountHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val database = registryService.getTenantDb(email)
            // An unknown email yields 404 before any DAO is touched; otherwise the count is sent
            // as a bare number in the body.
            if (database == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }
            val count = database.barangDao().countAll()
            call.respond(count)
        }
    }
}
