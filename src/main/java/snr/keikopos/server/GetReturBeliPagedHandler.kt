/*
 * Builds one page of purchase return headers. Query values give the page, size, search text and
 * optional from/to strings. returBeliDao returns that page's headers and, under the same filters,
 * the full match count, which sets totalPages in the PagedResultModel.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.toModel
import kotlin.math.ceil

/** Lists a tenant's purchase return headers page by page, filtered by search text and date range. */
internal class GetReturBeliPagedHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            val page = call.request.queryParameters["page"]?.toIntOrNull() ?: 1
            // Absent or non-integer page and pageSize become 1 and 20. from and to stay null when
            // absent.
            val pageSize = call.request.queryParameters["pageSize"]?.toIntOrNull() ?: 20
            val search = call.request.queryParameters["search"] ?: ""
            val from = call.request.queryParameters["from"]
            val to = call.request.queryParameters["to"]
            val db = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
            // page 2 with pageSize 15 gives offset 15.
            val offset = (page - 1) * pageSize
            val items = db.returBeliDao().selectHeadPaged(search, from, to, pageSize, offset)
            // Counts headers with the same filters but no limit, so total covers all matches.
            val total = db.returBeliDao().countHeadFiltered(search, from, to)
            // Rounded up: 16 matches at 15 per page give 2 pages.
            val totalPages = ceil(total.toDouble() / pageSize).toInt()
            call.respond(PagedResultModel(total, pageSize, page, totalPages, items.map { it.toModel() }))
        }
    }
}
