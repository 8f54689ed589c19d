/*
 * Runs the tenant master-data routes end to end in the test application: company, access rights,
 * users, items with price levels, variants and stock, customers, suppliers, costs, locations,
 * bound devices and partners. Each test registers a tenant, seeds records through the private
 * helpers, and checks read-back values, paging, filtering, counts, delete flags and Sync cut-offs.
 * Where a count exceeds what a test posts, the extra rows are ones the tenant already holds after
 * register. One test expects every route to answer 404 for an unregistered tenant.
 */
package snr.keikopos.server

import io.ktor.http.HttpMethod.Companion.Delete
import io.ktor.http.HttpMethod.Companion.Get
import io.ktor.http.HttpMethod.Companion.Post
import io.ktor.server.testing.ApplicationTestBuilder
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class MasterDataTest {
    private suspend fun ApplicationTestBuilder.get(url: String, t: String? = null) = send(Get, url, null, t)
    /**
     * Sends a GET and parses the body as JSON without checking the status.
     */
    private suspend fun ApplicationTestBuilder.js(url: String, t: String? = null) = get(url, t).json()
    /**
     * Fails the test unless the status is 200, naming the URL in the failure message.
     */
    private suspend fun ApplicationTestBuilder.post(url: String, body: String, t: String? = null) =
        assertEquals(200, send(Post, url, body, t).status.value, url)
    /**
     * Deletes without a token and requires 200.
     */
    private suspend fun ApplicationTestBuilder.del(url: String) = assertEquals(200, send(Delete, url).status.value, url)
    /**
     * Reads a field's raw primitive text, so doubles read as "25.0"; a missing key throws.
     */
    private fun JsonElement.s(k: String) = jsonObject[k]!!.jsonPrimitive.content
    /**
     * Sorted string values of one field, so comparisons ignore the server's row order.
     */
    private fun JsonElement.col(k: String) = jsonArray.map { it.s(k) }.sorted()
    /**
     * Reads one field from a paged response's data array, keeping the server's order, unlike col.
     */
    private fun JsonElement.page(k: String) = jsonObject["data"]!!.jsonArray.map { it.s(k) }

    /**
     * Covers the single company row, access levels and user activity flags.
     */
    @Test
    fun companyAccessRightsUsers() = keikoTest {
        val e = "j11@k.id"; val t = register(e); val a = "/$e/api"
        // A new tenant starts with exactly one company row; its uid is reused for the update that
        // follows.
        val uid = js("$a/Perusahaan", t).jsonArray.single().s("uid")
        post("$a/Perusahaan", """{"uid":"$uid","nama":"Toko Satu","npwp":"01.2","pkp":1,"ppn":11}""", t)
        assertEquals("Toko Satu", js("$a/Perusahaan", t).jsonArray.single().s("nama"))
        // This post uses a different id, pkp as a boolean and ppnVal as the tax field. The list
        // still holds one row, now reading Toko Dua, pkp "1" and ppn 12.0.
        post("$a/Perusahaan", """{"id":"p2","nama":"Toko Dua","pkp":true,"ppnVal":12.0}""", t)
        val p = js("$a/Perusahaan", t).jsonArray.single()
        assertEquals(listOf("Toko Dua", "1", "12.0"), listOf(p.s("nama"), p.s("pkp"), p.s("ppn")))
        // hakAkses is a JSON array sent encoded inside a string.
        post("$a/HakAkses", """{"level":"Kasir","hakAkses":"[\"Penjualan\"]"}""", t)
        post("$a/HakAkses", """{"level":"Gudang","hakAkses":"[\"Barang\"]"}""", t)
        // Admin is present from registration, beside the two levels posted here.
        assertEquals(listOf("Admin", "Gudang", "Kasir"), js("$a/HakAkses", t).col("level"))
        post("$a/User", """{"uid":"u1","username":"kasir","level":"Kasir","isActive":0}""") // POST /User makes the user active
        // The batch keeps u3's isActive 0, unlike the single POST above.
        post("$a/User/Batch", """[{"uid":"u2","username":"gudang"},{"uid":"u3","username":"lama","isActive":0}]""")
        assertEquals(listOf("admin", "gudang", "kasir", "lama"), js("$a/Users", t).col("username"))
        // The untokened User route lists the same four users as the tokened Users route.
        assertEquals(listOf("admin", "gudang", "kasir", "lama"), js("$a/User").col("username"))
        // Active leaves out lama, the one user stored inactive.
        assertEquals(listOf("admin", "gudang", "kasir"), js("$a/User/Active").col("username"))
        // These three routes refuse a missing token, and Users also refuses a malformed one.
        for (u in listOf("Users", "Perusahaan", "HakAkses")) assertEquals(401, get("$a/$u").status.value, u)
        assertEquals(401, get("$a/Users", "bad").status.value)
    }

    /**
     * Covers item listing, lookup, paging, filtering, counts, deletion, price levels, variants and
     * the stock-value page.
     */
    @Test
    fun items() = keikoTest {
        val e = "j12@k.id"; val t = register(e); val a = "/$e/api"
        post("$a/Barang", """{"id":"b1","kode":"B1","nama":"Gula","hpp":10,"harga":12}""")
        post("$a/Barang/Batch", """[{"id":"b2","kode":"B2","nama":"Kopi","hpp":20,"harga":25,"lokasi":"TK"},
            {"id":"b3","kode":"B3","nama":"Kopi Susu","hpp":30,"harga":35,"lokasi":"TK"}]""")
        assertEquals(listOf("B1", "B2", "B3"), js("$a/Barang").col("kode"))
        assertEquals(listOf("B1", "B2", "B3"), js("$a/Barang/VList").col("kode"))
        assertEquals("Kopi", js("$a/Barang/VByKode/B2").s("nama"))
        // limit=2 with offset=1 skips one row, leaving B2 and B3.
        assertEquals(listOf("B2", "B3"), js("$a/Barang/Paged?limit=2&offset=1").col("kode"))
        // The lowercase query matches both "Kopi" and "Kopi Susu", so the filter ignores case.
        assertEquals(listOf("B2", "B3"), js("$a/Barang/Filtered?query=kopi").col("kode"))
        // Count answers a bare number, so the element's text is just "2".
        assertEquals("2", js("$a/Barang/Count?query=Kopi").toString())
        assertEquals("3", js("$a/Barang/TotalCount").toString())
        assertEquals("25.0", js("$a/Barang/Kode/B2").s("harga"))
        assertEquals(404, get("$a/Barang/Kode/NOPE").status.value)
        del("$a/Barang/b1")
        // After the delete, TotalCount drops from 3 to 2.
        assertEquals("2", js("$a/Barang/TotalCount").toString())
        post("$a/BarangMultiPrice", """{"kode":"B2","level":1,"qty":12,"harga":22}""", t)
        // Level 0 is the item's own price, 25.0, listed ahead of the posted level 1 at 22.0.
        assertEquals(listOf("0:25.0", "1:22.0"), js("$a/BarangMultiPrice/Barang/B2").jsonArray.map { "${it.s("level")}:${it.s("harga")}" })
        post("$a/BarangVarian/Batch", """[{"id":"v1","kodeBarang":"B2","nama":"Panas"},{"id":"v2","kodeBarang":"B2","nama":"Dingin"},{"id":"v3","kodeBarang":"B3"}]""")
        // Only B2's two variants come back; v3 belongs to B3.
        assertEquals(listOf("Dingin", "Panas"), js("$a/BarangVarian/Barang/B2").col("nama"))
        post("$a/Stock", """{"id":"B2","lokasi":"TK","kode":"B2","stok":4}""")
        post("$a/Stock", """{"id":"B3","lokasi":"TK","kode":"B3","stok":2}""")
        // search=kopi matches B2 and B3, so pageSize=1 gives total 2 and totalPages 2.
        val pg = js("$a/BarangStok/PagedStokAkhir?pageSize=1&search=kopi").jsonObject
        assertEquals(listOf("2", "2"), listOf(pg["total"].toString(), pg["totalPages"].toString()))
        // The first page holds B2 with nilai 80.0, which is hpp 20 times stok 4.
        assertEquals(listOf("B2:80.0"), pg["data"]!!.jsonArray.map { "${it.s("kode")}:${it.s("nilai")}" })
    }

    /**
     * Shared by the customer and supplier tests; key names the code field each of them uses.
     */
    private suspend fun ApplicationTestBuilder.parties(e: String, x: String, key: String) {
        register(e); val a = "/$e/api/$x"
        post(a, """{"uid":"p1","$key":"K01","nama":"Andi"}""")
        post("$a/Batch", """[{"uid":"p2","$key":"K02","nama":"Budi"},{"uid":"p3","$key":"K03","nama":"Bambang"}]""")
        // "000" is a row the tenant holds from registration, beside the three posted.
        assertEquals(listOf("000", "K01", "K02", "K03"), js(a).col(key))
        // offset=1 skips the first row in the server's order, which is "000", leaving K01 and K02.
        assertEquals(listOf("K01", "K02"), js("$a/Paged?limit=2&offset=1").col(key))
        // "bam" matches Bambang only, although Budi also starts with B.
        assertEquals(listOf("K03"), js("$a/Filtered?query=bam").col(key))
        // Three codes contain "K0"; "000" does not.
        assertEquals("3", js("$a/Count?query=K0").toString())
        assertEquals("Budi", js("$a/Kode/K02").s("nama"))
        del("$a/p1")
        // Deleting p1 sets its isDeleted to "1" while K02 stays "0".
        assertEquals(listOf("1", "0"), listOf(js("$a/Kode/K01").s("isDeleted"), js("$a/Kode/K02").s("isDeleted")))
        // The list still holds all four rows after the delete.
        assertEquals(4, js(a).jsonArray.size)
    }

    @Test
    fun customers() = keikoTest { parties("j13@k.id", "Customer", "custid") }

    @Test
    fun suppliers() = keikoTest { parties("j14@k.id", "Supplier", "supid") }

    /**
     * Covers costs, the jenis and EDC lookups, locations and the dated operating-cost ledger.
     */
    @Test
    fun costsAndLookups() = keikoTest {
        val e = "j17@k.id"; register(e); val a = "/$e/api"
        post("$a/Biaya", """{"uid":"by1","rekening":"5599","nama":"Biaya Parkir"}""")
        post("$a/Biaya/Batch", """[{"uid":"by2","rekening":"5598","nama":"Biaya Listrik"},{"uid":"by3","rekening":"5597","nama":"Biaya Air"}]""")
        // 19 rows minus the 3 posted leaves 16 cost rows held from registration.
        assertEquals(19, js("$a/Biaya").jsonArray.size)
        // Only the three posted rekening values contain "559".
        assertEquals(listOf("5597", "5598", "5599"), js("$a/Biaya/Filtered?query=559").col("rekening"))
        // The tenant holds a single jenis row named RANDOM.
        assertEquals(listOf("RANDOM"), js("$a/jenis").col("nama"))
        assertEquals(7, js("$a/EDC").jsonArray.size)
        post("$a/lokasi", """{"id":"gd","kode":"GD","nama":"Gudang"}""")
        post("$a/lokasi", """{"id":"cb","kode":"CB","nama":"Cabang"}""")
        del("$a/lokasi/gd")
        // Deleting gd sets its flag to 1, while CB and the registration-time TK stay 0.
        assertEquals(listOf("CB:0", "GD:1", "TK:0"), js("$a/lokasi").jsonArray.map { "${it.s("kode")}:${it.s("isDeleted")}" }.sorted())
        post("$a/BiayaOperasional", """{"id":"o1","tanggal":"2024-01-05","rekening":"5521011003","keterangan":"Makan","jumlah":5}""")
        post("$a/BiayaOperasional/Batch", """[{"id":"o2","tanggal":"2024-02-01","keterangan":"Bensin"},{"id":"o3","tanggal":"2024-02-28T15:30:00","keterangan":"Parkir"}]""")
        // from 2024-02-01 to 2024-02-28 admits o2, and also o3 at 15:30 on the end date, so the
        // end covers that whole day. With pageSize=1 that gives total 2, totalPages 2, and o3
        // first, so pages run newest first.
        val pg = js("$a/BiayaOperasional/Paged?from=2024-02-01&to=2024-02-28&pageSize=1").jsonObject
        assertEquals(listOf("2", "2", "[o3]"), listOf(pg["total"].toString(), pg["totalPages"].toString(), pg.page("id").toString()))
        // search matches the keterangan text.
        assertEquals(listOf("o1"), js("$a/BiayaOperasional/Paged?search=Makan").page("id"))
    }

    /**
     * Covers bound-device registration and lookup by device and by terminal.
     */
    @Test
    fun boundDevices() = keikoTest {
        val e = "j21@k.id"; val t = register(e); val a = "/$e/api/BoundedDevice"
        post(a, """{"deviceId":"d1","terminalId":"T1","nama":"Kasir 1"}""", t)
        post(a, """{"deviceId":"d2","terminalId":"T2","nama":"Kasir 2"}""", t)
        assertEquals(listOf("d1", "d2"), js(a).col("deviceId"))
        // Check looks a device up by deviceId without a token.
        assertEquals("T2", js("$a/Check/d2").s("terminalId"))
        assertEquals("d1", js("$a/ByTerminal/T1", t).s("deviceId"))
        // An unknown terminal and an unknown device both answer 404.
        assertEquals(listOf(404, 404), listOf(get("$a/ByTerminal/T9", t).status.value, get("$a/Check/d9").status.value))
    }

    /**
     * The second batch resends r1 with a new name; the list shows the update, not a duplicate.
     */
    @Test
    fun rekanan() = keikoTest {
        val e = "j26@k.id"; val t = register(e); val a = "/$e/api/Rekanan"
        post("$a/Batch", """[{"id":"r1","kode":"R1","nama":"PT A"},{"id":"r2","kode":"R2","nama":"PT B"}]""", t)
        post("$a/Batch", """[{"id":"r1","kode":"R1","nama":"PT A2"}]""", t)
        assertEquals(listOf("PT A2", "PT B"), js("$a/All", t).col("nama"))
    }

    /**
     * Every listed GET, POST and DELETE answers 404 for an unregistered tenant, with no token and
     * an empty body.
     */
    @Test
    fun unknownTenantAnswers404() = keikoTest {
        val a = "/nobody@k.id/api"
        for (p in listOf("User", "User/Active", "Barang", "Barang/VList", "Barang/Paged", "Barang/Filtered", "Barang/Count",
            "Barang/TotalCount", "Barang/Kode/B1", "Barang/VByKode/B1", "BarangMultiPrice/Barang/B1", "BarangVarian/Barang/B1",
            "BarangStok/PagedStokAkhir", "Customer", "Customer/Paged", "Customer/Filtered", "Customer/Count", "Customer/Kode/1",
            "Supplier", "Supplier/Paged", "Supplier/Filtered", "Supplier/Count", "Supplier/Kode/1", "Biaya", "Biaya/Filtered",
            "jenis", "lokasi", "EDC", "BiayaOperasional/Paged", "BoundedDevice", "BoundedDevice/Check/d"))
            assertEquals(404, get("$a/$p").status.value, p)
        for (p in listOf("User", "User/Batch", "Barang", "Barang/Batch", "BarangVarian/Batch", "Customer",
            "Customer/Batch", "Supplier", "Supplier/Batch", "Biaya", "Biaya/Batch", "lokasi", "BiayaOperasional",
            "BiayaOperasional/Batch"))
            assertEquals(404, send(Post, "$a/$p", "{}").status.value, p)
        for (p in listOf("Barang/1", "Customer/1", "Supplier/1", "lokasi/1")) assertEquals(404, send(Delete, "$a/$p").status.value, p)
    }

    /**
     * Resending the item batch must update the base price without losing the extra price levels or
     * the stock.
     */
    @Test
    fun barangBatchResendKeepsPriceLevelsAndStock() = keikoTest {
        val e = "rb@k.id"; val t = register(e); val a = "/$e/api"
        val b = """[{"id":"b1","kode":"B1","hpp":5,"harga":7,"lokasi":"TK"},{"id":"b2","kode":"B2","hpp":6,"harga":8,"lokasi":"GD"}]"""
        post("$a/Barang/Batch", b)
        post("$a/BarangMultiPrice", """{"kode":"B1","level":1,"qty":10,"harga":6.5}""", t)
        post("$a/Stock", """{"id":"B1","lokasi":"TK","kode":"B1","stok":3}""")
        // Only B1's harga changes, from 7 to 9.
        post("$a/Barang/Batch", b.replace("\"harga\":7", "\"harga\":9"))
        // Level 0 follows the new price, 9.0, while the posted level 1 keeps 6.5.
        assertEquals(listOf("0:9.0", "1:6.5"), js("$a/BarangMultiPrice/Barang/B1").jsonArray.map { "${it.s("level")}:${it.s("harga")}" })
        // B1 keeps stok 3.0 at TK; B2, which has no stock row, reads 0.0 at its own lokasi GD.
        assertEquals(listOf("B1:TK:3.0", "B2:GD:0.0"), js("$a/Barang").jsonArray.map { "${it.s("kode")}:${it.s("lokasi")}:${it.s("stok")}" }.sorted())
    }

    /**
     * Each master table's Sync must return the records posted after a version taken before them.
     */
    @Test
    fun postedMasterRecordsReachSyncAfterVersion() = keikoTest {
        val e = "sy@k.id"; val t = register(e); val a = "/$e/api"
        // v is read before any post, and the pause puts every posted updatedAt after it.
        val v = System.currentTimeMillis(); Thread.sleep(5)
        post("$a/Customer", """{"uid":"c1","custid":"C1"}""")
        post("$a/Supplier/Batch", """[{"uid":"s1","supid":"S1"},{"uid":"s2","supid":"S2"}]""")
        post("$a/lokasi", """{"id":"gd","kode":"GD"}""")
        post("$a/User", """{"uid":"u1","username":"kasir"}""")
        post("$a/Biaya", """{"uid":"by1","rekening":"5599"}""")
        post("$a/BoundedDevice", """{"deviceId":"d1","terminalId":"T1"}""", t)
        // Maps each Sync route to its key field and the expected ids; for example, supplier
        // expects "uid:s1,s2".
        val want = mapOf("customer" to "uid:c1", "supplier" to "uid:s1,s2", "lokasi" to "id:gd", "users" to "uid:u1", "biaya" to "uid:by1", "boundeddevice" to "deviceId:d1")
        for ((n, w) in want) {
            val k = w.substringBefore(':')
            // Rebuilds the same "key:ids" shape from the response so one comparison checks field
            // and ids together.
            assertEquals(w, "$k:" + js("$a/$n/Sync?lastVersion=$v", t).col(k).joinToString(","), n)
        }
        // lastVersion=0 returns all 7 EDC rows held from registration.
        assertEquals(7, js("$a/edc/Sync?lastVersion=0", t).jsonArray.size)
    }
}
