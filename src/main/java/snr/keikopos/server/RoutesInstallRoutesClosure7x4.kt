package snr.keikopos.server

import io.ktor.server.routing.RoutingContext

// Same as the admin update-subscription; body {"email", "type", "expired"}.
internal class RoutesInstallRoutesClosure7x4(registryService: RegistryService) :
    suspend (RoutingContext) -> Unit by RoutesInstallRoutesClosure3x2(registryService)
