/*
 * Builds a small JSON object of tenant totals after checking auth. It loads every sales header
 * once and derives the counts and sums in memory, then asks the barang and customer DAOs for their
 * own counts.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import java.time.LocalDate
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// The tenant's key figures: sales (all and today), open receivables, items and customers.
internal class GetDashboardHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            if (!call.requireValidAuth(email)) return call.respond(HttpStatusCode.Unauthorized)
            val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
            val sales = db.jualDao().selectAllHeadList()
            // A sale counts as today's when its tanggal string starts with LocalDate.toString in
            // the server's default time zone, so tanggal must begin with a yyyy-MM-dd date.
            val today = sales.filter { it.tanggal.startsWith(LocalDate.now().toString()) }
            call.respond(buildJsonObject {
                put("salesCount", sales.size)
                put("salesTotal", sales.sumOf { it.total })
                put("salesTodayCount", today.size)
                put("salesTodayTotal", today.sumOf { it.total })
                // Receivables are the sum of sisa over every sale, not only today's.
                put("receivables", sales.sumOf { it.sisa })
                put("itemCount", db.barangDao().countAll())
                // Customers are counted in memory from the full list, keeping only rows whose
                // isDeleted is 0.
                put("customerCount", db.customerDao().selectAllList().count { it.isDeleted == 0 })
            })
        }
    }
}
