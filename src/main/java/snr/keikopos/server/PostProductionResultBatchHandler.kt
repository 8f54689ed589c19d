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
    override suspend operator fun invoke(post: RoutingContext) {
        val email = post.call.parameters["email"]!!
        if (!post.call.requireValidAuth(email)) return post.call.respond(HttpStatusCode.Unauthorized)
        val db = registryService.getTenantDb(email)
            ?: return post.call.respond(HttpStatusCode.NotFound)

        try {
            val productionResults = post.call
                .receive<List<ProductionResultModel>>()
            val dao = db.productionResultDao()

            // stamp every incoming row with the current time
            val entities = productionResults.map { input ->
                input.toEntity().copy(
                    updatedAt = System.currentTimeMillis()
                )
            }

            dao.upsert(entities) // upsert batch otomatis

            post.call.response.status(HttpStatusCode.OK)
            post.call.respond(mapOf("status" to "success"))
        } catch (e: Exception) {
            post.call.response.status(HttpStatusCode.InternalServerError)
            post.call.respond("Error saving ProductionResult Batch: ${e.message}")
        }
    }
}
