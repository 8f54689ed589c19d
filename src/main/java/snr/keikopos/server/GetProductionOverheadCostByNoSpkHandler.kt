package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

import snr.keikopos.models.ProductionOverheadCostModel
import snr.keikopos.models.toModel

internal class GetProductionOverheadCostByNoSpkHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend operator fun invoke(get: RoutingContext) {
        val email = get.call.parameters["email"]!!
        if (!get.call.requireValidAuth(email)) return get.call.respond(HttpStatusCode.Unauthorized)
        val noSpk = get.call.parameters["noSpk"]!!
        val db = registryService.getTenantDb(email)
            ?: return get.call.respond(HttpStatusCode.NotFound)

        val data: List<ProductionOverheadCostModel> = db.productionOverheadCostDao()
            .selectByNoSpk(noSpk)
            .map { it.toModel() }
        get.call.respond(data)
    }
}
