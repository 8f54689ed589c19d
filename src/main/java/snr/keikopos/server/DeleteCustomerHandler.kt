/*
 * Soft-deletes a customer: it reads the row, sets isDeleted to 1 with a new updatedAt, and writes
 * the row back in the tenant database.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

internal class DeleteCustomerHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        val id = context.call.parameters["id"]!!
        // return inside run leaves invoke right after the 404 is sent.
        val db = registryService.getTenantDb(email) ?: run {
            context.call.respond(HttpStatusCode.NotFound)
            return
        }
        // Soft delete
        val customerDao = db.customerDao()
        val customer = customerDao.selectById(id)
        if (customer != null) {
            // copy keeps every other field as read. If no row has this id, nothing is written, but
            // the handler still answers 200, so a repeated delete gives the same response.
            customerDao.upsert(customer.copy(updatedAt = System.currentTimeMillis(), isDeleted = 1))
        }
        context.call.respond(HttpStatusCode.OK)
    }
}
