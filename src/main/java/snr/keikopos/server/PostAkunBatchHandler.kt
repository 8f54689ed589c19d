/*
 * Upserts a JSON array of accounts into the tenant database after an authorization check for the
 * e-mail. Each element is converted to an entity and stamped with the server time and isSynced = 1
 * before its own upsert call. Any exception, including a body that does not parse, ends in a 500
 * text reply that carries the message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.AkunModel
import snr.keikopos.models.toEntity
import kotlin.reflect.typeOf

class PostAkunBatchHandler(private val registryService: RegistryService) :
    suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            // Authorization comes before the tenant lookup, so an unauthorized caller gets 401
            // even for an unknown tenant.
            if (!call.requireValidAuth(email)) return call.respond(HttpStatusCode.Unauthorized)
            val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
            try {
                call.receiveNullable<List<AkunModel>>()?.let { list ->
                    // One timestamp shared by the whole batch
                    val now = System.currentTimeMillis()
                    // Elements are written one at a time. If one throws, the loop stops, and the
                    // elements before it have already been passed to upsert.
                    list.forEach {
                        db.akunDao().upsert(
                            it.toEntity().copy(updatedAt = now, isSynced = 1)
                        )
                    }
                    call.response.status(HttpStatusCode.OK)
                    call.respond(mapOf("status" to "success"))
                } ?: throw CannotTransformContentToTypeException(typeOf<List<AkunModel>>())
            } catch (e: Exception) {
                e.printStackTrace()
                call.response.status(HttpStatusCode.InternalServerError)
                call.respond("Error saving Akun Batch: ${e.message}")
            }
        }
    }
}
