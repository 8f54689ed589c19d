/*
 * Answers a posted list of transaction numbers with their sale details, as a map from noTrx to
 * detail models, for the tenant named by the email path parameter. A read or query failure gives
 * 500 with the message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.toModel

internal class PostJualDetailBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext): Unit = with(context) {
        val email = call.parameters["email"]!!
        val db = registryService.getTenantDb(email) ?: run {
            call.respond(HttpStatusCode.NotFound)
            return
        }
        try {
            val noTrxList = call.receive<List<String>>()
            val allDetails = mutableMapOf<String, List<JualDetailModel>>()

            // Details are fetched in chunks of 500 transaction numbers
            noTrxList.chunked(500).forEach { chunk ->
                val details = db.jualDao().selectDetailsByNoTrxList(chunk)
                // Each chunk's groups go into one map, so a noTrx whose details come back in two
                // chunks keeps only the later chunk's list. Numbers with no details never become
                // keys.
                details.groupBy { it.noTrx }.forEach { (noTrx, list) ->
                    allDetails[noTrx] = list.map { it.toModel() }
                }
            }

            call.respond(allDetails)
        } catch (e: Exception) {
            call.respond(HttpStatusCode.InternalServerError, "Error fetching JualDetail batch: ${e.message}")
        }
    }
}
