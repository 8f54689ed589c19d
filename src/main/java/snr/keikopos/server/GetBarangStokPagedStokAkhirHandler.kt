/*
 * Builds a paged stock list with a value per item. It loads every selectAllVBarang row, then
 * filters and slices in memory instead of in the query. Each row on the page becomes a StockModel,
 * and the page is wrapped in a PagedResultModel whose totals come from the filtered list.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlin.math.ceil
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.StockModel

internal class GetBarangStokPagedStokAkhirHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!
        val page = call.request.queryParameters["page"]?.toIntOrNull() ?: 1
        val pageSize = call.request.queryParameters["pageSize"]?.toIntOrNull() ?: 20
        val search = call.request.queryParameters["search"] ?: ""

        val db = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
        val allStocks = db.barangDao().selectAllVBarang()

        // A blank search, even one of only spaces, skips filtering. Otherwise a row matches when
        // nama or kode contains the text, ignoring case; a null nama never matches.
        val filtered = if (search.isNotBlank()) {
            allStocks.filter { it.nama?.contains(search, ignoreCase = true) == true || it.kode.contains(search, ignoreCase = true) }
        } else allStocks

        // Page is 1-based: page 3 with pageSize 20 skips 40 rows and returns rows 41 to 60.
        val skip = (page - 1) * pageSize
        // drop and take throw on negative counts, so a page of 0 or below and a negative pageSize
        // are clamped to zero.
        val paged = filtered.drop(skip.coerceAtLeast(0)).take(pageSize.coerceAtLeast(0)).map { v ->
            val qty = v.stok ?: 0.0
            // A null stok or hpp counts as 0.0 in nilai; for example, stok 5 with hpp null gives
            // nilai 0.0, while the stok field keeps its null.
            StockModel(v.id, v.lokasi, v.kode, v.nama, v.jenis, v.satuan, v.hpp, stok = v.stok, nilai = qty * (v.hpp ?: 0.0))
        }

        // The arguments are the filtered count, page size, requested page, page count and the
        // rows. 45 matches at pageSize 20 give ceil(2.25) = 3 pages.
        call.respond(PagedResultModel(filtered.size, pageSize, page, ceil(filtered.size.toDouble() / pageSize).toInt(), paged))
    }
}
