/*
 * Saves a posted list of transfer-stock transactions for one tenant. It looks up each head by id
 * to choose its write path, and answers with a success map or a 500.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.routing.RoutingContext
import io.ktor.server.response.respond
import snr.keikopos.db.dao.upsertTransferStockWithTriggers
import snr.keikopos.models.TransferStockTransactionDto
import snr.keikopos.models.toEntity
import kotlin.reflect.typeOf

class PostTransferStockBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext): Unit = with(routingContext) {
        val email      = call.parameters["email"]!!
        val db = registryService.getTenantDb(email ) ?: run {
            call.respond(HttpStatusCode.NotFound)
            return
        }

        try {
            // receiveNullable gives null for a JSON null body. Turning that into
            // CannotTransformContentToTypeException sends it down the same 500 path as an
            // unparsable body, since the catch takes any Exception.
            val items =  call.receiveNullable<List<TransferStockTransactionDto>>() ?: throw CannotTransformContentToTypeException(
                typeOf<List<TransferStockTransactionDto>>()
            )

            // New transfers go through the stock triggers; existing ones are only overwritten.
            items.forEach { entityDto->

                val oldHead=db.transferStockDao().selectHeadById(entityDto.head.id)

                // The existence check uses the head id only, so a transaction seen before skips
                // the triggers even if its details changed. Items are handled in list order, and
                // one that fails leaves those before it stored.
                if (oldHead==null){

                    upsertTransferStockWithTriggers(entityDto.head.toEntity().copy(updatedAt = System.currentTimeMillis(), isSynced = 1),
                        entityDto.details.map { it.toEntity() },
                        db.transferStockDao(),
                        db.stockDao())

                }else{
                    db.transferStockDao().upsertHead(entityDto.head.toEntity().copy(updatedAt = System.currentTimeMillis(), isSynced = 1))
                    db.transferStockDao().upsertDetails(entityDto.details.map { it.toEntity() })

                }



            }



            call.response.status(HttpStatusCode.OK)
            call.respond(mapOf("status" to "success"))
        } catch (e: Exception) {
            e.printStackTrace()
            call.response.status(HttpStatusCode.InternalServerError)
            call.respond("Error saving TransferStock Batch: ${e.message}")
        }
    }
}
