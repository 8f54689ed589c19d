/*
 * Upserts one posted Lokasi record into the tenant database chosen by the email path parameter,
 * logging its id, kode and nama first. An unknown tenant answers 404. Otherwise the saved record
 * gets the server time as updatedAt and its sync flag set to 1, and the call answers a 200 with no
 * body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.toEntity

class PostLokasiHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend operator fun invoke(context: RoutingContext) {
        with(context) {
            call.parameters["email"]!!.let { email ->
                val database = registryService.getTenantDb(email)

                if (database == null) {
                    call.respond(HttpStatusCode.NotFound)
                } else {
                    call.receive<LokasiModel>().let { lokasiModel ->
                        logger.info("[Lokasi POST] email=$email, id=${lokasiModel.id}, kode=${lokasiModel.kode}, nama=${lokasiModel.nama}")
                        // This entity's flag is named synced, not the isSynced used by the other
                        // entities in these handlers.
                        lokasiModel.toEntity().copy(
                            updatedAt = System.currentTimeMillis(),
                            synced = 1
                        ).also { entity ->
                            database.lokasiDao().upsert(entity)
                        }
                    }
                    call.respond(HttpStatusCode.OK)
                }
            }
        }
    }
}
