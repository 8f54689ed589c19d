/*
 * Saves the tenant's Perusahaan record from a JSON body that may arrive in one of two shapes. The
 * body is read as text once and tried first as a full PerusahaanModel; if that fails, it is read
 * as a CreatePerusahaanRequest. Either way, one entity is upserted with the server time and
 * isSynced 1. Auth and tenant lookup come first and answer 401 or 404.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlinx.serialization.json.Json
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.models.CreatePerusahaanRequest
import snr.keikopos.models.GenericResponse
import snr.keikopos.models.PerusahaanModel
import snr.keikopos.models.toEntity

internal class PostPerusahaanHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {
    override suspend operator fun invoke(context: RoutingContext): Unit = with(context) {
        val email = call.parameters["email"]!!

        if (!call.requireValidAuth(email)) {
            call.respond(HttpStatusCode.Unauthorized)
            return@with
        }

        val db = registryService.getTenantDb(email) ?: run {
            call.respond(HttpStatusCode.NotFound)
            return@with
        }

        // Reading the text once lets the same body be decoded twice, because the request body can
        // be received only one time.
        val raw = call.receiveText()
        // ignoreUnknownKeys lets a body carrying extra fields still match either shape.
        val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }
        // Any decode error yields null here, which selects the fallback branch below.
        val model = try {
            json.decodeFromString(PerusahaanModel.serializer(), raw)
        } catch (e: Exception) {
            null
        }

        // Body is not a full model: fall back to the create-request shape
        if (model == null) {
            // If this second decode also fails, the exception is not caught in this handler.
            val req = json.decodeFromString(CreatePerusahaanRequest.serializer(), raw)
            // Two positional fields are filled with empty strings, and the boolean pkp becomes an
            // integer: true gives 1, false gives 0.
            db.perusahaanDao().upsert(
                PerusahaanEntity(
                    req.id,
                    req.nama,
                    "",
                    req.slogan,
                    req.alamat,
                    req.tlp,
                    "",
                    if (req.pkp) 1 else 0,
                    req.ppnVal,
                    resetFaktur = req.resetFaktur,
                    updatedAt = System.currentTimeMillis(),
                    isSynced = 1,
                )
            )
        } else {
            db.perusahaanDao().upsert(
                model.toEntity().copy(updatedAt = System.currentTimeMillis(), isSynced = 1)
            )
        }
        call.response.status(HttpStatusCode.OK)
        call.respond(GenericResponse(success = true))
    }
}
