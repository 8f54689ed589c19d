/*
 * Returns the overhead cost rows of one production order, chosen by the noSpk route parameter,
 * mapped to models. Auth for the email is checked first (401), then the tenant database is looked
 * up (404).
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

import snr.keikopos.models.ProductionOverheadCostModel
import snr.keikopos.models.toModel

internal class GetProductionOverheadCostByNoSpkHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend operator fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        if (!context.call.requireValidAuth(email)) return context.call.respond(HttpStatusCode.Unauthorized)
        // noSpk is read only after auth passes and is passed unchanged to selectByNoSpk.
        val noSpk = context.call.parameters["noSpk"]!!
        val db = registryService.getTenantDb(email)
            ?: return context.call.respond(HttpStatusCode.NotFound)

        val data: List<ProductionOverheadCostModel> = db.productionOverheadCostDao()
            .selectByNoSpk(noSpk)
            .map { it.toModel() }
        context.call.respond(data)
    }
}
