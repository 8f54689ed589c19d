/*
 * Converts a posted list of users to entities, sets version to the current time and isSynced to 1
 * on each, and hands them all to syncUsersWithTriggers with the user DAO before answering 200.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.dao.syncUsersWithTriggers
import snr.keikopos.models.UsersModel
import snr.keikopos.models.toEntity

// Route handler that stores the posted users in the tenant database.
internal class PostUserBatchHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        with(routingContext) {
            val email = call.parameters["email"]!!
            val db = registryService.getTenantDb(email)
            if (db == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }

            // There is no try/catch here, so a body that is not a JSON list of UsersModel throws
            // out of the handler before anything is written.
            val users: List<UsersModel> = call.receive()

            val entities = users.map {
                it.toEntity().copy(
                    version = System.currentTimeMillis(),
                    isSynced = 1
                )
            }

            syncUsersWithTriggers(entities, db.userDao())

            call.respond(HttpStatusCode.OK)
        }
    }
}
