/*
 * Stores one posted expense (biaya) in the tenant database named by the email path parameter with
 * the current time and syncStatus 1. An unknown tenant gets 404, and success answers 200 with an
 * empty body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.toEntity
import kotlin.reflect.typeOf

class PostBiayaHandler(private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend operator fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        val db = registryService.getTenantDb(email)
        if (db == null) {
            context.call.respond(HttpStatusCode.NotFound)
            return
        }
        // A JSON null body is turned into the same exception receive raises for content it can't
        // convert.
        val model = context.call.receiveNullable<BiayaModel>() ?: throw CannotTransformContentToTypeException(typeOf<BiayaModel>())
        val dao = db.biayaDao()
        val entity = model.toEntity().copy(updatedAt = System.currentTimeMillis(), syncStatus = 1)
        dao.upsert(entity)
        context.call.respond(HttpStatusCode.OK)
    }
}
