/*
 * Upserts a posted list of ProductionMaterialUse records into the email-selected tenant database
 * in a single DAO call. Auth runs first and answers 401 on failure, then the tenant lookup answers
 * 404 if nothing is found. A null body, a parse failure or a save error answers 500 with the
 * message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.ProductionMaterialUseModel
import snr.keikopos.models.toEntity
import kotlin.reflect.typeOf

internal class PostProductionMaterialUseBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            if (!call.requireValidAuth(email)) return call.respond(HttpStatusCode.Unauthorized)
            val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)

            try {
                // A null body is turned into an exception so the catch handles it like other parse
                // errors.
                val list = call.receiveNullable<List<ProductionMaterialUseModel>>() ?: throw CannotTransformContentToTypeException(typeOf<List<ProductionMaterialUseModel>>())
                // The whole list goes to one upsert call. Only updatedAt is overwritten, and every
                // other field comes from toEntity unchanged.
                val dao = db.productionMaterialUseDao()
                // Each saved entity is stamped with the current time
                dao.upsert(list.map { it.toEntity().copy(updatedAt = System.currentTimeMillis()) })

                call.response.status(HttpStatusCode.OK)
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                call.response.status(HttpStatusCode.InternalServerError)
                call.respond("Error saving ProductionMaterialUse Batch: ${e.message}")
            }
        }
    }
}
