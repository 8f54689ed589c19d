/*
 * Upserts one posted user for a tenant, with version set to the server clock and isActive forced
 * to 1, and answers 200 with no body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlin.reflect.typeOf
import snr.keikopos.models.UsersModel
import snr.keikopos.models.toEntity

/** Stores the posted user in the database of the tenant selected by the "email" path parameter. */
internal class PostUserHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        // A missing email path parameter makes the !! throw NullPointerException before any
        // lookup.
        val email = routingContext.call.parameters["email"]!!
        val database = registryService.getTenantDb(email)

        if (database == null) {
            routingContext.call.respond(HttpStatusCode.NotFound)
        } else {
            // A JSON null body throws CannotTransformContentToTypeException instead of reaching
            // the upsert, and nothing in this handler catches it.
            val user = routingContext.call.receiveNullable<UsersModel>()
                ?: throw CannotTransformContentToTypeException(typeOf<UsersModel>())

            database.userDao().upsert(
                user.toEntity().copy(version = System.currentTimeMillis(), isActive = 1)
            )

            routingContext.call.respond(HttpStatusCode.OK)
        }
    }
}
