/*
 * Restores a soft-deleted ReturBeli head of one tenant. The head is read by noTrx and written back
 * through upsertHead with isDeleted 0 and a fresh updatedAt. Its details are left as they are.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

internal class PostReturBeliUndeleteHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        with(routingContext) {
            val email = call.parameters["email"]!!
            val noTrx = call.parameters["noTrx"]!!

            // An unknown tenant gets a bare 404, while an unknown noTrx below gets 404 with a text
            // body that names it.
            val db = registryService.getTenantDb(email) ?: run {
                call.respond(HttpStatusCode.NotFound)
                return
            }

            val dao = db.returBeliDao()

            val current = dao.selectHeadByNoTrx(noTrx)
            if (current == null) {
                call.response.status(HttpStatusCode.NotFound)
                call.respond("ReturBeli head not found: $noTrx")
                return
            }

            // Touch the timestamp and clear the delete flag
            val updated = current.copy(
                updatedAt = System.currentTimeMillis(),
                isDeleted = 0
            )

            dao.upsertHead(updated)

            call.response.status(HttpStatusCode.OK)
            call.respond(mapOf("status" to "success"))
        }
    }
}
