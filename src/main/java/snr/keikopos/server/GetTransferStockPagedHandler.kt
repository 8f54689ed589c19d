/*
 * Reads page, pageSize, search, from and to from the query string, resolves the tenant database,
 * and runs two transfer stock DAO queries with the same filter. The first fetches the header rows
 * of one page and the second counts all matching headers. Both results go into a PagedResultModel
 * along with the computed page count.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlin.math.ceil
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.toModel

class GetTransferStockPagedHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val call = context.call

        val email = call.parameters["email"]!!

        // Non-numeric page or pageSize values fall back to 1 and 20.
        val page = call.request.queryParameters["page"]?.toIntOrNull() ?: 1
        val pageSize = call.request.queryParameters["pageSize"]?.toIntOrNull() ?: 20
        val search = call.request.queryParameters["search"] ?: ""
        val from = call.request.queryParameters["from"]
        val to = call.request.queryParameters["to"]

        val db = registryService.getTenantDb(email)
        if (db == null) {
            call.respond(HttpStatusCode.NotFound)
            return
        }

        // Pages start at 1. Page 5 with pageSize 10 skips the first 40 rows.
        val offset = (page - 1) * pageSize

        val data = db.transferStockDao()
            .selectHeadPaged(search, from, to, pageSize, offset)

        val total = db.transferStockDao()
            .countHeadFiltered(search, from, to)

        // The count is rounded up so that leftover rows get their own page. For example, total 25
        // with pageSize 10 gives 2.5, which becomes 3.
        val totalPages = ceil(total.toDouble() / pageSize).toInt()

        val result = PagedResultModel(
            total,
            pageSize,
            page,
            totalPages,
            data.map { it.toModel() }
        )

        call.respond(result)
    }
}
