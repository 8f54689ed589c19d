/*
 * Looks up a stock-use head of one tenant by the id path parameter and writes it back with del_flg
 * 0, leaving its other fields, including any timestamp, as stored.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

/**
 * フラグ解除API (POST)
 * * 指定されたIDの在庫使用データのフラグ (del_flg) を 0 に戻します。
 */
internal class PostStockUseUndeleteHandler(
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        with(routingContext) {
            val email = call.parameters["email"]!!
            val id = call.parameters["id"]!!

            val db = registryService.getTenantDb(email)
            if (db == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }

            // 1. 対象データを取得
            val head = db.stockUseDao().selectHeadById(id)

            // An unknown id is skipped and still gets 200, so the response is the same whether or
            // not a row was changed.
            if (head != null) {
                // 2. フラグを 0 (False) に更新
                val updated = head.copy(
                    del_flg = 0
                )
                db.stockUseDao().upsertHead(updated)
            }

            call.respond(HttpStatusCode.OK)
        }
    }
}
