package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

// Responds with all barang rows of the tenant database selected by the "email" path parameter.
internal class GetBarangVListHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        val tenantDb = registryService.getTenantDb(email)
        if (tenantDb == null) {
            context.call.respond(HttpStatusCode.NotFound)
            return
        }
        // Every row is sent in one response with no paging or filtering; an empty table yields an
        // empty JSON array.
        val allBarang = tenantDb.barangDao().selectAllVBarang()
        context.call.respond(allBarang)
    }
}
