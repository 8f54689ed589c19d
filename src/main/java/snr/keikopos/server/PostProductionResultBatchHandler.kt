/*
 * Upserts a posted list of ProductionResult records into the email-selected tenant database, using
 * one DAO call for the whole list. Failed auth answers 401, a missing tenant 404, and a parse or
 * save exception 500 with its message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

import snr.keikopos.models.ProductionResultModel
import snr.keikopos.models.toEntity

internal class PostProductionResultBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend operator fun invoke(context: RoutingContext) {
        val email = context.call.parameters["email"]!!
        if (!context.call.requireValidAuth(email)) return context.call.respond(HttpStatusCode.Unauthorized)
        val db = registryService.getTenantDb(email)
            ?: return context.call.respond(HttpStatusCode.NotFound)

        try {
            val productionResults = context.call
                .receive<List<ProductionResultModel>>()
            val dao = db.productionResultDao()

            // stamp every incoming row with the current time
            val entities = productionResults.map { input ->
                input.toEntity().copy(
                    updatedAt = System.currentTimeMillis()
                )
            }

            // Every entity is built before this single call, so an exception while mapping means
            // nothing from the list reaches the DAO. Each updatedAt is read inside the map, so
            // values may differ by a few milliseconds.
            dao.upsert(entities) // upsert batch otomatis

            context.call.response.status(HttpStatusCode.OK)
            context.call.respond(mapOf("status" to "success"))
        } catch (e: Exception) {
            context.call.response.status(HttpStatusCode.InternalServerError)
            context.call.respond("Error saving ProductionResult Batch: ${e.message}")
        }
    }
}
