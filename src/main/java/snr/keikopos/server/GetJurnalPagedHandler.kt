/*
 * Pages through a tenant's journal heads after an auth check on the email. Here from and to are
 * parsed as millisecond numbers rather than passed as strings. A missing or non-numeric from
 * becomes 0, and a missing or non-numeric to becomes the current time, so the default window runs
 * from 0 up to now. The same search and bounds feed both the page query and the count that sets
 * totalPages.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlin.math.ceil
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.toModel

internal class GetJurnalPagedHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        with(routingContext) {
            val email = call.parameters["email"]!!
            if (!call.requireValidAuth(email)) {
                call.respond(HttpStatusCode.Unauthorized)
                return
            }
            // page and pageSize default to 1 and 20 when absent or non-integer.
            val page = call.request.queryParameters["page"]?.toIntOrNull() ?: 1
            val pageSize = call.request.queryParameters["pageSize"]?.toIntOrNull() ?: 20
            val search = call.request.queryParameters["search"] ?: ""
            val from = call.request.queryParameters["from"]
            val to = call.request.queryParameters["to"]
            val db = registryService.getTenantDb(email) ?: run { call.respond(HttpStatusCode.NotFound); return }
            // page 4 with pageSize 25 gives offset 75.
            val offset = (page - 1) * pageSize
            val items = db.jurnalHeadDao().selectPaged(
                search,
                from?.toLongOrNull() ?: 0L,
                to?.toLongOrNull() ?: System.currentTimeMillis(),
                pageSize,
                offset
            )
            // Parses from and to again with the same defaults, so the count uses the same filter
            // as the page query.
            val total = db.jurnalHeadDao().countFiltered(
                search,
                from?.toLongOrNull() ?: 0L,
                to?.toLongOrNull() ?: System.currentTimeMillis()
            )
            // total 100 at pageSize 25 gives exactly 4 pages, and total 101 gives 5.
            val totalPages = ceil(total.toDouble() / pageSize).toInt()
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
