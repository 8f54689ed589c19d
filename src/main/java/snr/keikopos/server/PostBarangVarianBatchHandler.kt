/*
 * Stores a posted list of item variants in the tenant database named by the email path parameter.
 * Each variant is converted to an entity and stamped, and the whole list is upserted in one DAO
 * call. An unknown tenant gets 404, and success answers 200 with an empty body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlin.reflect.typeOf
import snr.keikopos.models.BarangVarianModel
import snr.keikopos.models.toEntity

internal class PostBarangVarianBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val email =
            context
                .call
                .parameters["email"]!!

        val db =
            registryService
                .getTenantDb(email)

        if (db == null) {
            context
                .call
                .respond(HttpStatusCode.NotFound)
            return
        }

        // receiveNullable lets a JSON null body through, so null is turned into the same exception
        // receive raises for content it can't convert; an empty array passes and reaches upsert as
        // an empty list.
        val models =
            context
                .call
                .receiveNullable<List<BarangVarianModel>>()
                ?: throw CannotTransformContentToTypeException(
                    typeOf<List<BarangVarianModel>>()
                )

        // Stamp each received variant with the server time and a sync flag before storing it
        val entities =
            models
                .map {
                    it.toEntity().copy(
                        updatedAt = System.currentTimeMillis(),
                        syncStatus = 1
                    )
                }

        db
            .barangVarianDao()
            .upsert(entities)

        context
            .call
            .respond(HttpStatusCode.OK)
    }
}
