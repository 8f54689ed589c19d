/*
 * Drives one newly registered tenant's transaction endpoints over HTTP and checks the JSON
 * answers: row counts, paging, date and search filters, stock levels and delete flags. Small
 * private extensions index JSON by key or position and read numbers, ints or array sizes; ok
 * asserts status 200 and j also parses the body. d and trx build detail lines and
 * head-with-details payloads as strings. stok reads stock through SyncBatch keyed as kode@lokasi,
 * so a whole stock state compares as one map. Each test runs in its own keikoTest folder, so its
 * counts depend only on the requests made inside it.
 */
package snr.keikopos.server

import io.ktor.http.HttpMethod
import io.ktor.http.HttpMethod.Companion.Delete
import io.ktor.http.HttpMethod.Companion.Get
import io.ktor.http.HttpMethod.Companion.Post
import io.ktor.server.testing.ApplicationTestBuilder
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class TransactionTest {
    /**
     * The !! makes a missing key fail the test at the read rather than later.
     */
    private operator fun JsonElement.get(k: String) = jsonObject[k]!!
    private operator fun JsonElement.get(i: Int) = jsonArray[i]
    /**
     * Reads a double because stock and amounts are compared as values such as 6.0; i reads ints
     * for totals and flags.
     */
    private val JsonElement.n get() = jsonPrimitive.double
    private val JsonElement.i get() = jsonPrimitive.int
    private val JsonElement.size get() = jsonArray.size

    /**
     * The url is the assertion message, so a wrong status names the endpoint; ok sends no token,
     * unlike stok.
     */
    private suspend fun ApplicationTestBuilder.ok(m: HttpMethod, url: String, body: String? = null) = send(m, url, body).also { assertEquals(200, it.status.value, url) }
    private suspend fun ApplicationTestBuilder.j(m: HttpMethod, url: String, body: String? = null) = ok(m, url, body).json()

    // Stock per "kode@lokasi" as SyncBatch answers it.
    private suspend fun ApplicationTestBuilder.stok(e: String, t: String): Map<String, Double> =
        send(Post, "/$e/api/SyncBatch", """{"Stock":0}""", t).json()["Stock"].jsonArray
            .associate { "${it["kode"].jsonPrimitive.content}@${it["lokasi"].jsonPrimitive.content}" to it["stok"].n }

    /**
     * Every line is priced at 1000 and defaults to location G1, so tests vary only kode, qty and
     * lokasi.
     */
    private fun d(id: String, no: String, kode: String, qty: Int, lok: String = "G1") = """{"id":"$id","noTrx":"$no","kode":"$kode","lokasi":"$lok","qty":$qty,"harga":1000}"""
    /**
     * The head id is "h" plus the number, which is why deletes use paths like Jual/hX3; extra is
     * spliced raw after tanggal and must start with a comma.
     */
    private fun trx(no: String, tgl: String, vararg det: String, extra: String = "") =
        """{"head":{"id":"h$no","noTrx":"$no","tanggal":"$tgl"$extra},"details":[${det.joinToString(",")}]}"""

    @Test
    fun sales() = keikoTest {
        val e = "jual@test.id"; register(e); val a = "/$e/api"
        ok(Post, "$a/Jual", trx("J1", "2024-01-01", d("d1", "J1", "A", 2), d("d2", "J1", "B", 1)))
        // The batch mixes a date carrying a time with a number not starting with J; the search and
        // date-range checks below rely on both.
        ok(Post, "$a/Jual/Batch", "[${trx("J2", "2024-01-02T10:00:00", d("d3", "J2", "A", 3))},${trx("X3", "2024-01-03", d("d4", "X3", "B", 1))}]")
        assertEquals(3, j(Get, "$a/Jual").size)
        assertEquals(2, j(Get, "$a/JualDetail?NoTrx=J1").size)
        val g = j(Post, "$a/JualDetail/Batch", """["J1","J2","X3"]""")
        assertEquals(listOf(2, 1, 1), listOf("J1", "J2", "X3").map { g[it].size })
        // search=J matches J1 and J2 but not X3; with pageSize=1 that gives total 2, two pages and
        // one row.
        val p = j(Get, "$a/JualHead/Paged?search=J&pageSize=1")
        assertEquals(listOf(2, 2, 1), listOf(p["total"].i, p["totalPages"].i, p["data"].size))
        // A date-only range on 2024-01-02 still has to include J2, whose date carries a 10:00
        // time.
        val r = j(Get, "$a/JualHead/Paged?from=2024-01-02&to=2024-01-02")
        assertEquals("J2", r["data"][0]["noTrx"].jsonPrimitive.content); assertEquals(1, r["total"].i)
        ok(Post, "$a/JualVoid", """{"id":"v1","noTrx":"J1","kode":"B","qty":1}""")
        ok(Delete, "$a/Jual/hX3")
        assertEquals(2, j(Get, "$a/Jual").size)
    }

    @Test
    fun purchases() = keikoTest {
        val e = "beli@test.id"; val t = register(e); val a = "/$e/api"
        ok(Post, "$a/Beli", trx("B1", "2024-02-01", d("d1", "B1", "A", 5), d("d2", "B1", "B", 2)))
        ok(Post, "$a/Beli/Batch", "[${trx("B2", "2024-02-02", d("d3", "B2", "A", 3, "G2"))},${trx("B3", "2024-02-03", d("d4", "B3", "A", 1))}]")
        // A sums per location: 5 from B1 plus 1 from B3 at G1, and 3 from B2 at G2.
        assertEquals(mapOf("A@G1" to 6.0, "B@G1" to 2.0, "A@G2" to 3.0), stok(e, t))
        assertEquals(3, j(Get, "$a/Beli").size)
        assertEquals(2, j(Get, "$a/BeliDetail?NoTrx=B1").size)
        val g = j(Post, "$a/BeliDetail/Batch", """["B1","B2"]""")
        assertEquals(listOf(2, 1), listOf(g["B1"].size, g["B2"].size))
        // from=2024-02-02 keeps B2 and B3; pageSize=2 fits both on one page.
        val p = j(Get, "$a/BeliHead/Paged?pageSize=2&from=2024-02-02")
        assertEquals(listOf(2, 1, 2), listOf(p["total"].i, p["totalPages"].i, p["data"].size))
        ok(Delete, "$a/Beli/hB3")
        assertEquals(2, j(Get, "$a/Beli").size)
    }

    @Test
    fun resendsAreNotAppliedTwice() = keikoTest {
        val e = "resend@test.id"; val t = register(e); val a = "/$e/api"
        val b1 = trx("B1", "2024-02-01", d("d1", "B1", "A", 5), d("d2", "B1", "B", 4))
        // All four posts carry the same head and detail ids, yet the stock below shows a single
        // application.
        repeat(2) { ok(Post, "$a/Beli", b1); ok(Post, "$a/Beli/Batch", "[$b1]") }
        assertEquals(mapOf("A@G1" to 5.0, "B@G1" to 4.0), stok(e, t))
        // A changed resend by POST replaces its details (B's line dropped, A's qty changed).
        ok(Post, "$a/Beli", trx("B1", "2024-02-01", d("d1", "B1", "A", 7)))
        // B's row stays in the SyncBatch answer at 0.0 rather than disappearing.
        assertEquals(mapOf("A@G1" to 7.0, "B@G1" to 0.0), stok(e, t))
    }

    @Test
    fun stock() = keikoTest {
        val e = "stok@test.id"; val t = register(e); val a = "/$e/api"
        ok(Post, "$a/Stock", """{"id":"A","kode":"A","lokasi":"G1","stok":10}""")
        // The batch reuses id A for location G2, yet A@G1 keeps its 10, so stock rows are told
        // apart by kode and lokasi.
        ok(Post, "$a/Stock/Batch", """[{"id":"B","kode":"B","lokasi":"G1","stok":5},{"id":"A","kode":"A","lokasi":"G2","stok":1}]""")
        assertEquals(mapOf("A@G1" to 10.0, "B@G1" to 5.0, "A@G2" to 1.0), stok(e, t))
        // StockUse: saved, paged, delete flag set then cleared
        ok(Post, "$a/StockUse", trx("U1", "2024-03-01", d("u1", "U1", "A", 1)))
        ok(Post, "$a/StockUse/Batch", "[${trx("U2", "2024-03-02", d("u2", "U2", "B", 1))}]")
        // The row is still found after the delete; only its del_flg moves, to 1 and back to 0.
        suspend fun useFlag() = j(Get, "$a/StockUse/Paged?search=U1")["data"][0]["del_flg"].i
        assertEquals(2, j(Get, "$a/StockUse/Paged")["total"].i)
        ok(Delete, "$a/StockUse/hU1"); assertEquals(1, useFlag())
        ok(Post, "$a/StockUse/Undelete/hU1"); assertEquals(0, useFlag())
        // StockOpname: sets the counted stock, DELETE takes it back, Undelete applies it again
        ok(Post, "$a/StockOpname", """{"id":"O1","noTrx":"O1","tanggal":"2024-03-03","kode":"A","lokasi":"G1","qty":7}""")
        ok(Post, "$a/StockOpname/Batch", """[{"id":"O2","noTrx":"O2","tanggal":"2024-03-04","kode":"B","lokasi":"G1","qty":8}]""")
        assertEquals(listOf(7.0, 8.0), stok(e, t).let { listOf(it["A@G1"], it["B@G1"]) })
        // Opname deletes and undeletes use the bare id O1, not an h-prefixed head id.
        ok(Delete, "$a/StockOpname/O1"); assertEquals(10.0, stok(e, t)["A@G1"])
        ok(Post, "$a/StockOpname/Undelete/O1"); assertEquals(7.0, stok(e, t)["A@G1"])
        assertEquals(2, j(Get, "$a/StockOpname/Paged")["total"].i)
        // TransferStock moves once; a resend doesn't move again
        val t1 = trx("T1", "2024-03-05", """{"id":"t1","noTrx":"T1","kode":"A","qty":2}""", """{"id":"t2","noTrx":"T1","kode":"B","qty":3}""", extra = ""","lokasiAsal":"G1","lokasiTujuan":"G2"""")
        repeat(2) { ok(Post, "$a/TransferStock", t1); ok(Post, "$a/TransferStock/Batch", "[$t1]") }
        ok(Post, "$a/TransferStock/Batch", "[${trx("T2", "2024-03-06", """{"id":"t3","noTrx":"T2","kode":"A","qty":1}""", extra = ""","lokasiAsal":"G2","lokasiTujuan":"G1"""")}]")
        // Trace: T1 moves 2 A and 3 B from G1 to G2 once despite four posts, and T2 moves 1 A
        // back, so A@G1 is 7−2+1=6, A@G2 is 1+2−1=2, B@G1 is 8−3=5 and B@G2 is 3.
        assertEquals(mapOf("A@G1" to 6.0, "B@G1" to 5.0, "A@G2" to 2.0, "B@G2" to 3.0), stok(e, t))
        assertEquals(2, j(Get, "$a/TransferStock").size)
        assertEquals(2, j(Get, "$a/TransferStock/Details/T1").size)
        assertEquals(1, j(Get, "$a/TransferStock/Paged?search=T2")["total"].i)
        suspend fun tFlag() = j(Get, "$a/TransferStock/Paged?search=T1")["data"][0]["syncFlag"].i
        // For transfers the delete mark shows in syncFlag, not del_flg.
        ok(Delete, "$a/TransferStock/hT1"); assertEquals(1, tFlag())
        ok(Post, "$a/TransferStock/Undelete/hT1"); assertEquals(0, tFlag())
    }

    @Test
    fun returns() = keikoTest {
        val e = "retur@test.id"; register(e)
        // Both return kinds share one route shape, so the loop runs the same checks and uses the
        // kind name as the assertion message.
        for (r in listOf("ReturJual", "ReturBeli")) {
            val a = "/$e/api/$r"
            ok(Post, a, trx("R1", "2024-04-01", d("${r}1", "R1", "A", 1), d("${r}2", "R1", "B", 2)))
            // R3 has no detail lines but still counts toward the total of 3.
            ok(Post, "$a/Batch", "[${trx("R2", "2024-04-02", d("${r}3", "R2", "A", 1))},${trx("R3", "2024-04-03")}]")
            assertEquals(3, j(Get, "$a/Paged")["total"].i, r)
            assertEquals(2, j(Get, "$a/Details/R1").size, r)
            val g = j(Post, "$a/Details/Batch", """["R1","R2"]""")
            assertEquals(listOf(2, 1), listOf(g["R1"].size, g["R2"].size), r)
            suspend fun flag() = j(Get, "$a/Paged?search=R1")["data"][0]["isDeleted"].i
            // Here delete and undelete take the number R1 rather than the h-prefixed head id, and
            // an unknown one answers 404.
            ok(Delete, "$a/R1"); assertEquals(1, flag(), r)
            ok(Post, "$a/Undelete/R1"); assertEquals(0, flag(), r)
            assertEquals(404, send(Delete, "$a/NOPE").status.value, r)
            assertEquals(404, send(Post, "$a/Undelete/NOPE").status.value, r)
        }
    }

    @Test
    fun debts() = keikoTest {
        val e = "utang@test.id"; register(e); val a = "/$e/api"
        fun h(id: String, no: String) = """{"id":"$id","tanggal":"2024-05-01","supplierId":"S1","noBeli":"$no","jumlah":50}"""
        // Each debt is wrapped under an entry key; H1 and H3 share noBeli B1, so searching B1
        // finds two.
        ok(Post, "$a/Hutang", """{"entry":${h("H1", "B1")}}""")
        ok(Post, "$a/Hutang/Batch", """[{"entry":${h("H2", "B2")}},{"entry":${h("H3", "B1")}}]""")
        assertEquals(2, j(Get, "$a/Hutang/Paged?search=B1")["total"].i)
        ok(Post, "$a/Customer", """{"uid":"C1","custid":"C1","piutang":100}""")
        // A sale with no detail lines that opens 100 owed by customer C1, matching the customer's
        // piutang.
        ok(Post, "$a/Jual", trx("J1", "2024-05-01", extra = ""","customerId":"C1","total":100,"sisa":100"""))
        fun p(id: String, amt: Int) = """{"entry":{"id":"$id","noTrx":"$id","tanggal":"2024-05-02","customerId":"C1","noJual":"J1","jumlah":$amt}}"""
        ok(Post, "$a/Piutang", p("P1", 30))
        suspend fun open() = listOf(j(Get, "$a/Customer").jsonArray.first { it["uid"].jsonPrimitive.content == "C1" }["piutang"].n, j(Get, "$a/Jual")[0]["sisa"].n)
        // P1 for 30 lowers both the customer's piutang and the sale's sisa from 100 to 70.
        assertEquals(listOf(70.0, 70.0), open())
        // Sending P1 again in the batch must not charge it twice: only P2's 20 counts, so
        // 70−20=50.
        ok(Post, "$a/Piutang/Batch", "[${p("P2", 20)},${p("P1", 30)}]")
        assertEquals(listOf(50.0, 50.0), open())
        assertEquals(2, j(Get, "$a/Piutang/Paged?search=J1")["total"].i)
    }

    @Test
    fun unknownTenantIs404() = keikoTest {
        val a = "/nobody@test.id/api"
        // Nothing is registered here, so every listed GET, and every POST with a bare {} body,
        // must answer 404 for the unknown tenant.
        listOf("Jual", "JualHead/Paged", "JualDetail?NoTrx=J1", "Beli", "BeliHead/Paged", "StockUse/Paged", "ReturJual/Paged", "ReturBeli/Details/R1",
            "Hutang/Paged", "Piutang/Paged", "TransferStock", "StockOpname/Paged").forEach { assertEquals(404, send(Get, "$a/$it").status.value, it) }
        listOf("Jual", "Jual/Batch", "Beli", "BeliDetail/Batch", "StockUse", "ReturJual", "ReturBeli/Batch", "Hutang", "Piutang", "StockOpname/Batch", "TransferStock")
            .forEach { assertEquals(404, send(Post, "$a/$it", "{}").status.value, it) }
    }
}
