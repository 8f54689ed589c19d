/*
 * Runs the tenant accounting, daily-sales, dashboard and manufacturing routes under /{email}/api
 * end to end in the test application. Each test registers a tenant for its token, posts records
 * through the private helpers, and reads them back through the list, Paged, Sync and SyncBatch
 * routes. Results are mostly compared as sorted id lists, so server row order only matters where a
 * test checks it. Several tests also expect 401 for a missing, malformed or other tenant's token,
 * and 404 for an unregistered tenant.
 */
package snr.keikopos.server

import io.ktor.http.HttpMethod.Companion.Get
import io.ktor.http.HttpMethod.Companion.Post
import io.ktor.server.testing.ApplicationTestBuilder
import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class AccountingTest {
    /**
     * t is handed to send as the token; tests pass null to send none.
     */
    private suspend fun ApplicationTestBuilder.get(url: String, t: String? = null) = send(Get, url, null, t)
    private suspend fun ApplicationTestBuilder.list(url: String, t: String? = null) = get(url, t).json().jsonArray
    /**
     * Fails the test unless the status is 200, using the URL as the failure message so the failing
     * step names its route. The response body is discarded.
     */
    private suspend fun ApplicationTestBuilder.post(url: String, body: String, t: String? = null) =
        assertEquals(200, send(Post, url, body, t).status.value, url)
    /**
     * Reads a field as its raw primitive text, so a double comes back as "5.0" and a 0/1 flag as
     * "1". A missing key throws through !!.
     */
    private fun JsonElement.s(k: String) = jsonObject[k]!!.jsonPrimitive.content
    /**
     * Sorts the keys as strings, so "10" would sort before "9"; the test ids avoid that case.
     */
    private fun JsonElement.ids(k: String = "id") = jsonArray.map { it.s(k) }.sorted()
    /**
     * Builds a balanced journal. The head carries id, noTrx JU-id, date tg as a number and
     * description ket. It has two details: id+"a" debits 5 on account 101 and id+"b" credits 5 on
     * 401. For example, jurnal("j1", 1000) yields details j1a and j1b.
     */
    private fun jurnal(id: String, tg: Long = 0, ket: String = "") =
        """{"head":{"id":"$id","noTrx":"JU-$id","tanggal":$tg,"keterangan":"$ket"},"details":[{"id":"${id}a","headId":"$id","kodeAkun":"101","debet":5},{"id":"${id}b","headId":"$id","kodeAkun":"401","kredit":5}]}"""

    /**
     * Covers journals, the account tables, connected accounts and the two cash-book tables for one
     * tenant.
     */
    @Test
    fun accounting() = keikoTest {
        val e = "acc@k.id"; val t = register(e); val a = "/$e/api"
        post("$a/Jurnal", jurnal("j1", 1000), t)
        post("$a/Jurnal/Batch", "[${jurnal("j2", 5000)},${jurnal("j3", 9000)}]", t)
        // from=2000&to=10000 admits the journals dated 5000 and 9000 and leaves out j1 at 1000.
        // Paged wraps its rows under "data".
        assertEquals(listOf("j2", "j3"), get("$a/Jurnal/Paged?from=2000&to=10000", t).json().jsonObject["data"]!!.ids())
        // Sorted by id, j1a reads debet 5.0 and j1b reads 0.0, so a detail posted without a debet
        // comes back as zero.
        assertEquals(listOf("5.0", "0.0"), list("$a/Jurnal/Details/j1", t).sortedBy { it.s("id") }.map { it.s("debet") })
        // Sync nests each head's details; all three journals carry their two details.
        assertEquals(3, list("$a/Jurnal/Sync", t).count { it.jsonObject["details"]!!.jsonArray.size == 2 })
        // This post carries no token and is still expected to succeed.
        post("$a/Akun", """{"kode":"101","nama":"Kas"}""")
        post("$a/Akun/Batch", """[{"kode":"102"},{"kode":"401"}]""", t)
        assertEquals(listOf("101", "102", "401"), get("$a/Akun/Sync", t).json().ids("kode"))
        // Each of the three account-hierarchy tables takes untokened posts and returns both codes
        // through Sync.
        for (x in listOf("AkunCategory", "AkunGroup", "AkunHeader")) {
            post("$a/$x", """{"kode":"1"}"""); post("$a/$x", """{"kode":"2"}""")
            assertEquals(listOf("1", "2"), get("$a/$x/Sync", t).json().ids("kode"), x)
        }
        post("$a/ConnectedAccount", """{"id":"KAS","kodeAkun":"101"}""", t)
        post("$a/ConnectedAccount/Batch", """[{"id":"JUAL","kodeAkun":"401"},{"id":"BANK","kodeAkun":"102"}]""", t)
        // Every posted connected account reads isSynced "1" on Sync, whether it came singly or in
        // a batch.
        assertEquals(listOf("1", "1", "1"), list("$a/ConnectedAccount/Sync", t).map { it.s("isSynced") })
        // Both cash-book tables are checked with the same ids and dates, so they must behave
        // alike.
        for (x in listOf("KasKeluar", "KasMasuk")) {
            post("$a/$x", """{"id":"k1","noTrx":"K-1","tanggal":"2024-01-05","jumlah":10}""")
            post("$a/$x/Batch", """[{"id":"k2","noTrx":"K-2","tanggal":"2024-02-05"},{"id":"k3","noTrx":"K-3","tanggal":"2024-03-05"}]""")
            // from=2024-02-01 with the month-only to=2024-03 admits k2 (02-05) and k3 (03-05), but
            // not k1. With pageSize=1 that gives total 2 and totalPages 2, and the first page
            // holds K-3, so pages run newest first.
            val p = get("$a/$x/Paged?from=2024-02-01&to=2024-03&pageSize=1").json().jsonObject
            assertEquals("2 2 K-3", "${p["total"]} ${p["totalPages"]} ${p["data"]!!.jsonArray[0].s("noTrx")}", x)
            // Sync ignores dates and returns all three entries.
            assertEquals(listOf("k1", "k2", "k3"), get("$a/$x/Sync", t).json().ids(), x)
        }
    }

    /**
     * Checks version-based sync, ordering and token refusal for the per-user daily sales rows,
     * posted by id in the path.
     */
    @Test
    fun dailyUserSales() = keikoTest {
        val e = "daily@k.id"; val t = register(e); val a = "/$e/api/R_Sales_DailyUser"
        post("$a/d1", """{"id":"d1","userId":"u1","tanggal":"2024-05-01","jumlahTrx":3,"total":30}""", t)
        // v is d1's version as stored by the server.
        val v = list(a, t)[0].s("version")
        // The pause makes d2's version strictly later than v.
        delay(5)
        post("$a/d2", """{"id":"d2","userId":"u2","tanggal":"2024-05-02","total":50}""", t)
        // The list puts d2 ahead of d1.
        assertEquals(listOf("d2", "d1"), list(a, t).map { it.s("id") })
        // Only rows newer than v come back; d1 itself is excluded, so the comparison is strict.
        assertEquals(listOf("d2"), get("$a/Sync?lastVersion=$v", t).json().ids())
        // Listing, syncing and posting without a token all get 401.
        for (r in listOf(get(a), get("$a/Sync"), send(Post, "$a/d3", """{"id":"d3"}"""))) assertEquals(401, r.status.value)
        // The refused d3 post stored nothing; only d1 and d2 remain.
        assertEquals(2, list(a, t).size)
    }

    /**
     * Checks the dashboard totals on an empty tenant, then after one sale today and one old sale.
     */
    @Test
    fun dashboard() = keikoTest {
        val e = "dash@k.id"; val t = register(e); val a = "/$e/api"
        val keys = listOf("salesCount", "salesTotal", "salesTodayCount", "salesTodayTotal", "receivables")
        // Joins the five figures in key order into one string for a single comparison.
        suspend fun figures() = get("$a/Dashboard", t).json().let { d -> keys.joinToString(" ") { d.s(it) } }
        assertEquals("0 0.0 0 0.0 0.0", figures())
        post("$a/Jual", """{"head":{"id":"s1","noTrx":"J-1","tanggal":"${LocalDate.now()}T10:00:00","total":100,"sisa":40}}""")
        post("$a/Jual", """{"head":{"id":"s2","noTrx":"J-2","tanggal":"2020-01-01","total":50,"sisa":10}}""")
        // Two sales give a count of 2 and a total of 100+50=150.0. Only s1 is dated today, giving
        // 1 and 100.0. Receivables add the sisa values 40+10=50.0.
        assertEquals("2 150.0 1 100.0 50.0", figures())
    }

    /**
     * Covers bills of materials and the production order, material-use, result and overhead-cost
     * tables.
     */
    @Test
    fun manufacturing() = keikoTest {
        val e = "mfg@k.id"; val t = register(e); val a = "/$e/api"
        post("$a/BillOfMaterials", """{"id":"b1","kodeBarang":"ROTI","kodeBahan":"TEPUNG","qty":2}""", t)
        // b2 and b3 omit qty, and b3 omits kodeBahan, yet both are stored.
        post("$a/BillOfMaterials/Batch", """[{"id":"b2","kodeBarang":"ROTI","kodeBahan":"GULA"},{"id":"b3","kodeBarang":"KUE"}]""", t)
        assertEquals(listOf("b1", "b2", "b3"), get("$a/BillOfMaterials", t).json().ids())
        post("$a/ProductionOrder", """{"id":"o1","noSpk":"SPK1","kodeBarang":"ROTI","qty":10}""", t)
        post("$a/ProductionOrder", """{"id":"o2","noSpk":"SPK2","kodeBarang":"KUE","qty":5}""", t)
        // Orders are compared by their noSpk values.
        assertEquals(listOf("SPK1", "SPK2"), get("$a/ProductionOrder", t).json().ids("noSpk"))
        assertEquals(listOf("o1", "o2"), get("$a/ProductionOrder/Sync", t).json().ids())
        // m2 carries only an id and noSpk and is still stored.
        post("$a/ProductionMaterialUse/Batch", """[{"id":"m1","noSpk":"SPK1","kodeBarang":"TEPUNG","qty":20},{"id":"m2","noSpk":"SPK1"}]""", t)
        assertEquals(listOf("m1", "m2"), get("$a/ProductionMaterialUse", t).json().ids())
        assertEquals(listOf("m1", "m2"), get("$a/ProductionMaterialUse/Sync", t).json().ids())
        post("$a/ProductionResult", """{"id":"r1","noSpk":"SPK1","kodeBarang":"ROTI","qty":10}""", t)
        post("$a/ProductionResult/Batch", """[{"id":"r2","noSpk":"SPK2"},{"id":"r3","noSpk":"SPK2"}]""", t)
        assertEquals(listOf("r1", "r2", "r3"), get("$a/ProductionResult", t).json().ids())
        assertEquals(listOf("r1", "r2", "r3"), get("$a/ProductionResult/Sync", t).json().ids())
        post("$a/ProductionOverheadCost/Batch", """[{"id":"c1","noSpk":"SPK1","jumlah":5},{"id":"c2","noSpk":"SPK1"},{"id":"c3","noSpk":"SPK2"}]""", t)
        // ByNoSpk/SPK1 returns c1 and c2 but not c3, which belongs to SPK2.
        assertEquals(listOf("c1", "c2"), get("$a/ProductionOverheadCost/ByNoSpk/SPK1", t).json().ids())
    }

    /**
     * Checks the multi-entity SyncBatch route, its age cut-off, detail sync and refusal of bad
     * tokens.
     */
    @Test
    fun syncBatchAndEntitySync() = keikoTest {
        // other is a second tenant's token, used only to check cross-tenant refusal.
        val e = "sync@k.id"; val t = register(e); val other = register("sync2@k.id"); val a = "/$e/api"
        post("$a/KasMasuk/Batch", """[{"id":"m1"},{"id":"m2"}]""")
        post("$a/Jurnal/Batch", "[${jurnal("j1")},${jurnal("j2")}]", t)
        post("$a/ProductionResult/Batch", """[{"id":"r1"},{"id":"r2"}]""", t)
        // v is an updatedAt taken from the m1/m2 batch; the test expects neither of them to count
        // as newer than it.
        val v = list("$a/KasMasuk/Sync", t)[0].s("updatedAt")
        // The pause puts m3's updatedAt after v.
        delay(5)
        post("$a/KasMasuk", """{"id":"m3"}""")
        // Maps entity names to the last version the client holds. KasMasuk syncs from v; the
        // others start from 0, including Barang, of which the tenant has none.
        val b = """{"KasMasuk":$v,"JurnalHead":0,"ProductionResult":0,"Barang":0}"""
        val r = send(Post, "$a/SyncBatch", b, t).json().jsonObject
        assertEquals(listOf("m3"), r["KasMasuk"]!!.ids())
        assertEquals(listOf("j1", "j2"), r["JurnalHead"]!!.ids())
        assertEquals(listOf("r1", "r2"), r["ProductionResult"]!!.ids())
        // An entity with nothing new is left out of the answer, not sent as an empty array.
        assertEquals(null, r["Barang"])
        // The pause makes every record older than the next request's current time.
        delay(5)
        // maxAgeDays=0: transactions changed before now are cut off, ProductionResult is not a dated transaction
        assertEquals(setOf("ProductionResult"), send(Post, "$a/SyncBatch?maxAgeDays=0", b, t).json().jsonObject.keys)
        // Detail sync returns the four details built by jurnal for j1 and j2.
        assertEquals(listOf("j1a", "j1b", "j2a", "j2b"), get("$a/JurnalDetail/Sync", t).json().ids())
        // No token, a malformed token and another tenant's token are each refused on both routes.
        for (k in listOf(null, "bad", other)) {
            assertEquals(401, send(Post, "$a/SyncBatch", b, k).status.value)
            assertEquals(401, get("$a/JurnalDetail/Sync", k).status.value)
        }
    }

    /**
     * An unregistered tenant answers 404 even though neither request carries a token.
     */
    @Test
    fun unknownTenantIs404() = keikoTest {
        val a = "/nobody@k.id/api"
        assertEquals(404, get("$a/KasMasuk/Paged").status.value)
        assertEquals(404, send(Post, "$a/Akun", """{"kode":"1"}""").status.value)
    }

    @Test
    fun syncRoutesRefuseOtherTenantsToken() = keikoTest {
        val e = "own@k.id"; val t = register(e); val other = register("other@k.id"); val a = "/$e/api"
        // Every listed Sync route refuses another tenant's valid token.
        for (x in listOf("Jurnal", "Akun", "AkunCategory", "AkunGroup", "AkunHeader", "ConnectedAccount", "KasKeluar", "KasMasuk",
            "ProductionOrder", "ProductionMaterialUse", "ProductionResult", "R_Sales_DailyUser"))
            assertEquals(401, get("$a/$x/Sync", other).status.value, x)
        // the tenant's data routes read and write only with the tenant's own token
        val gets = listOf("Jurnal/Paged", "Jurnal/Details/j1", "Dashboard", "BillOfMaterials", "ProductionOrder", "ProductionMaterialUse",
            "ProductionResult", "ProductionOverheadCost/ByNoSpk/S", "BoundedDevice/ByTerminal/T", "Rekanan/All")
        // Each write is paired with a minimal body, so a 401 reflects the token check alone.
        val posts = listOf("Jurnal" to jurnal("j1"), "Jurnal/Batch" to "[${jurnal("j2")}]", "Akun/Batch" to """[{"kode":"1"}]""",
            "ConnectedAccount" to """{"id":"KAS"}""", "ConnectedAccount/Batch" to """[{"id":"BANK"}]""", "BillOfMaterials" to """{"id":"b"}""",
            "BillOfMaterials/Batch" to """[{"id":"b"}]""", "ProductionOrder" to """{"id":"o"}""", "ProductionMaterialUse/Batch" to """[{"id":"m"}]""",
            "ProductionResult" to """{"id":"r"}""", "ProductionResult/Batch" to """[{"id":"r"}]""", "ProductionOverheadCost/Batch" to """[{"id":"c","noSpk":"S"}]""",
            "BoundedDevice" to """{"deviceId":"d","terminalId":"T"}""", "Rekanan/Batch" to """[{"id":"r"}]""", "BarangMultiPrice" to """{"kode":"B","level":1}""")
        for (k in listOf(null, other)) {
            for (p in gets) assertEquals(401, get("$a/$p", k).status.value, p)
            for ((p, b) in posts) assertEquals(401, send(Post, "$a/$p", b, k).status.value, p)
        }
        // Afterwards the owner's own reads show zero rows, so none of the refused writes stored
        // anything.
        for (p in listOf("Jurnal/Sync", "Akun/Sync", "ConnectedAccount/Sync", "BillOfMaterials", "ProductionResult", "BoundedDevice", "Rekanan/All"))
            assertEquals(0, list("$a/$p", t).size, p)
    }

    /**
     * Checks that resending a record replaces it and that sync versions come from the server
     * clock.
     */
    @Test
    fun resendReplacesAndSyncFollowsServerTime() = keikoTest {
        val e = "resend@k.id"; val t = register(e); val a = "/$e/api"
        // j1 is posted twice, first with description "lama" and then with "baru".
        post("$a/Jurnal", jurnal("j1", 1000, "lama"), t); post("$a/Jurnal", jurnal("j1", 1000, "baru"), t)
        val p = get("$a/Jurnal/Paged?search=baru", t).json().jsonObject
        // Searching "baru" finds exactly one j1, so the second post replaced the first.
        assertEquals("1 j1", "${p["total"]} ${p["data"]!!.jsonArray[0].s("id")}")
        // j1 still has two details rather than four, so the resend replaced its details too.
        assertEquals(2, list("$a/Jurnal/Details/j1", t).size)
        // a client's own updatedAt is replaced by the server time, so later syncs still see later changes
        post("$a/Akun/Batch", """[{"kode":"1","updatedAt":99999999999999},{"kode":"2"}]""", t)
        // v is the newest updatedAt the server stored for the batch.
        val v = list("$a/Akun/Sync", t).maxOf { it.s("updatedAt").toLong() }
        // The client's far-future value was not kept, or v would exceed the current time.
        assertEquals(true, v <= System.currentTimeMillis())
        delay(5)
        post("$a/Akun", """{"kode":"3"}""")
        // Only account 3, posted after v, comes back.
        assertEquals(listOf("3"), get("$a/Akun/Sync?lastVersion=$v", t).json().ids("kode"))
    }
}
