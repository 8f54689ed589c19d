/*
 * Upserts a single posted Jurnal transaction, head first and then its details, into the tenant
 * database picked by the email path parameter. The steps run in order: auth check, tenant lookup,
 * body parse, then save. The failure answers are 401, 404 and 500.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.JurnalTransactionDto
import snr.keikopos.models.toEntity
import kotlin.reflect.typeOf

/**
 * Saves a journal transaction (head and details) into the tenant database of the given e-mail.
 */
internal class PostJurnalHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val call = context.call
        val email = call.parameters["email"]!!
        if (!call.requireValidAuth(email)) {
            call.respond(HttpStatusCode.Unauthorized)
            return
        }

        // run lets the null branch respond and return from invoke, so db is non-null below.
        val db = registryService.getTenantDb(email) ?: run {
            call.respond(HttpStatusCode.NotFound)
            return
        }
        try {
            // A null body is turned into an exception so it lands in the catch and answers 500
            // like any other parse failure.
            val dto = call.receiveNullable<JurnalTransactionDto>()
                ?: throw CannotTransformContentToTypeException(typeOf<JurnalTransactionDto>())

            db.jurnalHeadDao().upsertHead(
                dto.head.toEntity().copy(updatedAt = System.currentTimeMillis(), isSynced = 1)
            )
            // Each detail reads the clock on its own, so its updatedAt can be a few milliseconds
            // later than the head's.
            db.jurnalDetailDao().upsertDetails(
                dto.details.map { it.toEntity().copy(updatedAt = System.currentTimeMillis(), isSynced = 1) }
            )

            call.response.status(HttpStatusCode.OK)
            call.respond(mapOf("status" to "success"))
        } catch (e: Exception) {
            e.printStackTrace()
            call.response.status(HttpStatusCode.InternalServerError)
            call.respond("Error saving Jurnal: ${e.message}")
        }
    }
}
