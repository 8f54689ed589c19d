/*
 * Upserts each item of a posted ProductionOverheadCost list into the email-selected tenant
 * database, one DAO call per item. Auth is checked first and answers 401, and a missing tenant
 * answers 404. A null body, a parse failure or a save exception answers 500 with its message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.ProductionOverheadCostModel
import snr.keikopos.models.toEntity
import kotlin.reflect.typeOf

internal class PostProductionOverheadCostBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            if (!call.requireValidAuth(email)) {
                call.respond(HttpStatusCode.Unauthorized)
                return
            }

            val userDb = registryService.getTenantDb(email)

            if (userDb == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }

            try {
                // A null body is turned into an exception so it reaches the catch.
                val dataList = call.receiveNullable<List<ProductionOverheadCostModel>>() ?:
                throw CannotTransformContentToTypeException(typeOf<List<ProductionOverheadCostModel>>())

                dataList.forEach {

                    // This entity is stamped through insertUtc, not updatedAt. The clock is read
                    // separately for each item, so a ten-item list can carry ten slightly
                    // different values.
                    userDb.productionOverheadCostDao().upsert(
                        it.toEntity().copy(
                            insertUtc = System.currentTimeMillis()
                        )
                    )
                }

                call.response.status(HttpStatusCode.OK)
                call.respond(mapOf("status" to "success"))

            }catch (e: Exception){
                call.response.status(HttpStatusCode.InternalServerError)
                call.respond("Error saving ProductionOverheadCost: ${e.message}")
            }
        }
    }
}
