/*
 * Reads one stock opname by the id path parameter and re-submits it as an insert with deleted 0,
 * so the trigger helper treats it as a live entry. Unlike in saveStockOpnames, updatedAt and
 * isSynced are kept as stored.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.dao.upsertStockOpnamesWithTriggers

// Applies the stock triggers for the tenant's stock opname as a non-deleted entry.
internal class PostStockOpnameUndeleteHandler(
    private val registryService: RegistryService,
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!
        val id = call.parameters["id"]!!
        val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
        val dao = db.stockOpnameDao()
        // An unknown id writes nothing, yet the handler still answers 200.
        dao.selectById(id)?.let { entity ->
            upsertStockOpnamesWithTriggers(
                inserts = listOf(entity.copy(deleted = 0)),
                deletes = emptyList(),
                opnameDao = dao,
                stockDao = db.stockDao(),
            )
        }
        call.respond(HttpStatusCode.OK)
    }
}
