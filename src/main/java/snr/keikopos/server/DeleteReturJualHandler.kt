/*
 * Soft-deletes a sales return by setting isDeleted on its head, which is found by the noTrx path
 * parameter.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

/** Marks a tenant's sales return as deleted, found by its noTrx (unknown noTrx: 404). */
internal class DeleteReturJualHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        context.setReturJualDeleted(registryService, 1)
    }
}

/**
 * Writes isDeleted as given: 1 marks the head deleted and 0 would clear the mark. Each call also
 * sets updatedAt to the current time.
 */
internal suspend fun RoutingContext.setReturJualDeleted(registryService: RegistryService, isDeleted: Int) {
    val email = call.parameters["email"]!!
    val noTrx = call.parameters["noTrx"]!!
    // An unknown tenant gives 404 with no body. The head lookup below is by noTrx, so the id of
    // the row does not matter here.
    val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
    val head = db.returJualDao().selectHeadByNoTrx(noTrx)
        ?: return call.respond(HttpStatusCode.NotFound, "ReturJual head not found: $noTrx")
    // Only the head is changed. Detail rows and stock are not touched.
    db.returJualDao().upsertHead(head.copy(updatedAt = System.currentTimeMillis(), isDeleted = isDeleted))
    // With no explicit status, this answers 200 with the status map.
    call.respond(mapOf("status" to "success"))
}
