/*
 * Resolves the tenant database from the "email" path segment and reads page (default 1), pageSize
 * (default 20), search (default empty) and the optional from and to bounds. It then queries the
 * stock opname DAO for one page of rows and for the count under the same filter. The reply is a
 * PagedResultModel, and a missing tenant gets 404 before either query runs.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.toModel

// Paged stock opname listing for a tenant, optionally filtered by search text and date range.
internal class GetStockOpnamePagedHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        with(routingContext) {
            val email = call.parameters["email"]!!
            val page = call.request.queryParameters["page"]?.toIntOrNull() ?: 1
            val pageSize = call.request.queryParameters["pageSize"]?.toIntOrNull() ?: 20
            val search = call.request.queryParameters["search"] ?: ""
            // When from or to is absent, it stays null and is passed as is to both DAO calls.
            val from = call.request.queryParameters["from"]
            val to = call.request.queryParameters["to"]

            val db = registryService.getTenantDb(email) ?: run {
                call.respond(HttpStatusCode.NotFound)
                return
            }

            // Page 1 starts at offset 0. Page 4 with pageSize 25 starts at offset 75.
            val offset = (page - 1) * pageSize

            val items = db.stockOpnameDao().selectPaged(search, from, to, pageSize, offset)
            val total = db.stockOpnameDao().countFiltered(search, from, to)
            // A total of 0 gives 0 pages. A total of 41 with pageSize 20 gives ceil(2.05), which
            // is 3.
            val totalPages = Math.ceil(total.toDouble() / pageSize.toDouble()).toInt()

            call.respond(
                PagedResultModel(
                    total = total,
                    pageSize = pageSize,
                    page = page,
                    totalPages = totalPages,
                    data = items.map { it.toModel() }
                )
            )
        }
    }
}
