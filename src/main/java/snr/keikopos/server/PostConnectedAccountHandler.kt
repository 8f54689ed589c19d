/*
 * Stores one posted connected account for the tenant named by the email path parameter, once
 * requireValidAuth accepts the caller. The entity is stamped with the current time and isSynced 1,
 * then upserted. Any exception while reading or saving is printed and answered with 500 and its
 * message; success answers {"status": "success"}.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.ConnectedAccountModel
import snr.keikopos.models.toEntity
import kotlin.reflect.typeOf

internal class PostConnectedAccountHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        if (!context.call.requireValidAuth(email)) return context.call.respond(HttpStatusCode.Unauthorized)
        val database = registryService.getTenantDb(email) ?: return context.call.respond(HttpStatusCode.NotFound)

        try {
            // A JSON null body becomes the same exception receive raises for unconvertible
            // content, which the catch below then turns into a 500.
            val model = context.call.receiveNullable<ConnectedAccountModel>()
                ?: throw CannotTransformContentToTypeException(typeOf<ConnectedAccountModel>())

            val dao = database.connectedAccountDao()
            val entity = model.toEntity().copy(updatedAt = System.currentTimeMillis(), isSynced = 1)
            dao.upsert(entity)
            context.call.response.status(HttpStatusCode.OK)
            context.call.respond(mapOf("status" to "success"))
        } catch (e: Exception) {
            e.printStackTrace()
            context.call.response.status(HttpStatusCode.InternalServerError)
            context.call.respond("Error saving ConnectedAccount: ${e.message}")
        }
    }
}
