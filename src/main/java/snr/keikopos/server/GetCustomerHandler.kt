/*
 * Resolves the tenant database from the email path parameter, loads every customer row and sends
 * them mapped to models.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

internal class GetCustomerHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        val email =
            routingContext
                .call
                .parameters["email"]!!

        val db =
            registryService.getTenantDb(
                email
            )

        if (db == null) {
            routingContext
                .call
                .respond(
                    HttpStatusCode.NotFound
                )

            return
        }

        // All customers come back in one list, with no filter or paging; GetCustomerPagedHandler
        // and GetCustomerFilteredHandler serve slices.
        val customers =
            db
                .customerDao()
                .selectAllList()

        // An empty table gives an empty JSON list with 200, while a missing tenant database gave
        // 404 above.
        routingContext
            .call
            .respond(
                customers
                    .map {
                        it.toModel()
                    }
            )
    }
}
