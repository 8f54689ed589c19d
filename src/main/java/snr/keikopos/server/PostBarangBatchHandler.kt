/*
 * Stores a posted list of items (barang) in the tenant database named by the email path parameter,
 * passing them all at once to syncBarangsWithTriggers with the item, multi-price and stock DAOs.
 * An unknown tenant gets 404 before the body is read, and success answers 200 with an empty body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.dao.syncBarangsWithTriggers
import snr.keikopos.models.BarangModel
import snr.keikopos.models.toEntity

internal class PostBarangBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!
        val db = registryService.getTenantDb(email)
        if (db == null) {
            call.respond(HttpStatusCode.NotFound)
            return
        }
        // Each item reads the clock on its own, so items in one batch can carry slightly different
        // updatedAt values; all of them get syncStatus 1.
        val entities = call.receive<List<BarangModel>>()
            .map { bm ->
                bm.toEntity().copy(
                    updatedAt = System.currentTimeMillis(),
                    syncStatus = 1,
                )
            }
        syncBarangsWithTriggers(
            barangs = entities,
            barangDao = db.barangDao(),
            priceDao = db.barangMultiPriceDao(),
            stockDao = db.stockDao()
        )
        call.respond(HttpStatusCode.OK)
    }
}
