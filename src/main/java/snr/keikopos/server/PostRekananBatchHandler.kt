/*
 * Upserts each item of a posted Rekanan list into the tenant database of the email path parameter,
 * one DAO call per item. Auth runs first and answers 401, and an unknown tenant answers 404. A
 * parse or save exception answers 500 with its message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.RekananModel
import snr.keikopos.models.toEntity

// Route handler that upserts the posted Rekanan list into the tenant database of the given email.
internal class PostRekananBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            if (!call.requireValidAuth(email)) {
                call.respond(HttpStatusCode.Unauthorized)
                return
            }
            // run responds and returns from invoke, so db is non-null afterwards.
            val db = registryService.getTenantDb(email) ?: run {
                call.respond(HttpStatusCode.NotFound)
                return
            }
            try {
                val rekanans = call.receive<List<RekananModel>>()
                rekanans.forEach {
                    // Only updatedAt is set, read per item; no sync flag is touched here.
                    db.rekananDao().upsert(
                        it.toEntity()
                            .copy(updatedAt = System.currentTimeMillis())
                    )
                }

                call.response.status(HttpStatusCode.OK)
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                call.response.status(HttpStatusCode.InternalServerError)
                call.respond("Error saving Rekanan: ${e.message}")
            }
        }
    }
}
