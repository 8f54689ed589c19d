package snr.keikopos.server

import io.ktor.server.routing.RoutingContext

/** Clears the delete flag of a tenant's sales return, found by its noTrx (unknown noTrx: 404). */
internal class PostReturJualUndeleteHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        // Writes delete flag 0, the same value the purchase return undelete sets.
        context.setReturJualDeleted(registryService, 0)
    }
}
