package snr.keikopos.server

import io.ktor.server.routing.RoutingContext

// Same as the admin update-subscription; body {"email", "type", "expired"}.
internal class PostAuthUpdateSubscriptionHandler(registryService: RegistryService) :
    suspend (RoutingContext) -> Unit by PostAdminUpdateSubscriptionHandler(registryService)
