/*
 * Soft-deletes a stock-use head by setting del_flg to 1, in the tenant database chosen by the
 * email path parameter.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

/**
 * 論理削除API (DELETE)
 * * 指定されたIDの在庫使用データを論理削除します。
 */
internal class DeleteStockUseHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        with(routingContext) {
            val email = call.parameters["email"]!!
            val id = call.parameters["id"]!!

            // A null database means no tenant is registered for this email, so the reply is 404
            // and nothing is read.
            val db = registryService.getTenantDb(email)
            if (db == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }

            // 1. 対象データを取得
            val head = db.stockUseDao().selectHeadById(id)

            // An id with no head row skips the update, and the reply is still 200.
            if (head != null) {
                // 2. フラグを 1 (True) に更新
                val updated = head.copy(
                    del_flg = 1
                )
                // copy changes only del_flg; updatedAt and every other field are written back as
                // they were read. Detail rows and stock are not touched.
                db.stockUseDao().upsertHead(updated)
            }

            call.respond(HttpStatusCode.OK)
        }
    }
}
