/*
 * Builds one page of a tenant's piutang rows. The page, pageSize, search and optional from/to come
 * from the query string. The DAO is asked for the page's rows and for the count of all matches
 * under the same filters, and the count sets totalPages in the PagedResultModel.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlin.math.ceil
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.toModel

// Lists a tenant's receivables (piutang), paged and filtered by search text and date range.
class GetPiutangPagedHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!
        // Absent or non-integer page and pageSize fall back to 1 and 20. Absent from and to stay
        // null.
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

        // page 5 with pageSize 20 gives offset 80.
        val offset = (page - 1) * pageSize
        val items = db.piutangDao().selectPaged(search, from, to, pageSize, offset)
        // Same filters as the page query but no limit, so total counts every match.
        val total = db.piutangDao().countFiltered(search, from, to)
        // Rounded up: 81 matches at 20 per page give 5 pages.
        val totalPages = ceil(total.toDouble() / pageSize).toInt()

        call.respond(
            PagedResultModel(
                total,
                pageSize,
                page,
                totalPages,
                items.map { it.toModel() }
            )
        )
    }
}
