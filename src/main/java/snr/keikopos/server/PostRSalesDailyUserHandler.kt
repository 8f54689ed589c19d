/*
 * Stores one posted RSalesDailyUser for the email-selected tenant after the auth and tenant
 * checks, which answer 401 and 404. The saved entity's version is set to server time, and success
 * answers a 200 with no body.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlin.reflect.typeOf
import snr.keikopos.db.entities.toEntity
import snr.keikopos.models.RSalesDailyUser

/** Upserts the posted daily user into the tenant database; responds 404 when the tenant is unknown. */
class PostRSalesDailyUserHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val email = call.parameters["email"]!!
            if (!call.requireValidAuth(email)) return call.respond(HttpStatusCode.Unauthorized)
            val db = registryService.getTenantDb(email) ?: return call.respond(HttpStatusCode.NotFound)
            // A null body throws here, and with no try in this handler the exception propagates
            // out of invoke.
            val model = call.receiveNullable<RSalesDailyUser>()
                ?: throw CannotTransformContentToTypeException(typeOf<RSalesDailyUser>())
            db.dailyUserDao().upsert(model.toEntity().copy(version = System.currentTimeMillis())) // サーバー時刻確定
            call.respond(HttpStatusCode.OK)
        }
    }
}
