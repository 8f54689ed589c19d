/*
 * Takes a posted list of Piutang transactions for the email-selected tenant and turns each entry
 * into an entity stamped with the server time and isSynced 1. The whole list then goes in one call
 * to applyPiutangInsertWithTriggers, together with that tenant's piutang, customer and jual DAOs.
 * An unknown tenant answers 404. A null body, a parse error or any exception from the save answers
 * 500 with its message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlin.reflect.typeOf

import snr.keikopos.db.dao.applyPiutangInsertWithTriggers
import snr.keikopos.models.PiutangTransactionDto
import snr.keikopos.models.toEntity

internal class PostPiutangBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(routingContext: RoutingContext) {
        with(routingContext) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email)
            if (db == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }

            try {
                // A null body is turned into an exception so it reaches the catch below instead of
                // proceeding with no list.
                val requests = call.receiveNullable<List<PiutangTransactionDto>>() ?: throw CannotTransformContentToTypeException(typeOf<List<PiutangTransactionDto>>())

                // Only each request's entry is used. The clock is read per entry, so timestamps
                // can differ by a few milliseconds across the list.
                val entities = requests.map { req ->
                    val e = req.entry.toEntity()
                    e.copy(updatedAt = System.currentTimeMillis(), isSynced = 1)
                }

                applyPiutangInsertWithTriggers(
                    entries = entities,
                    piutangDao = db.piutangDao(),
                    customerDao = db.customerDao(),
                    jualDao = db.jualDao()
                )

                call.response.status(HttpStatusCode.OK)
                call.respond(mapOf("status" to "success"))
            } catch (e: Exception) {
                e.printStackTrace()
                call.response.status(HttpStatusCode.InternalServerError)
                call.respond( "Error saving Piutang Batch: ${e.message}")
            }
        }
    }
}
