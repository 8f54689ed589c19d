/*
 * Soft-deletes a stock opname and reverses the stock it set, by passing the row to
 * upsertStockOpnamesWithTriggers as a delete. An unknown id still answers 200 and changes nothing.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.dao.upsertStockOpnamesWithTriggers

// Marks the tenant's stock opname as deleted and applies the stock triggers for it.
internal class DeleteStockOpnameHandler(
    private val registryService: RegistryService,
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!
        val id = call.parameters["id"]!!
        val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
        val dao = db.stockOpnameDao()
        // Example: a stored opname with qty 7, stokSebelum 5 and deleted 0 gives before = 5 and
        // change = 0 - (7 - 5) = -2. A second delete finds old.deleted = 1, so its change is 0.
        dao.selectById(id)?.let { existing ->
            upsertStockOpnamesWithTriggers(
                inserts = emptyList(),
                deletes = listOf(existing.copy(deleted = 1)),
                opnameDao = dao,
                stockDao = db.stockDao(),
            )
            // Since before came from existing.stokSebelum, this writes the same values the trigger
            // already saved.
            dao.upsert(existing.copy(deleted = 1))
        }
        call.respond(HttpStatusCode.OK)
    }
}
