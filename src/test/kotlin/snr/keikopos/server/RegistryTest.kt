/*
 * Runs the server-wide routes end to end in the test application: root and health, OTP
 * registration, master login, token binding, password reset, license refresh, subscriptions, admin
 * tenant management, renewals, database upload and tenant status. Tests that inspect files take
 * the data directory from keikoTest. There, each tenant has a folder named after its email with
 * "@" and "." written as _at_ and _dot_, and the folder holds keikopos.db. Mailed codes are read
 * back with lastCode.
 */
package snr.keikopos.server

import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod.Companion.Get
import io.ktor.http.HttpMethod.Companion.Post
import io.ktor.server.testing.ApplicationTestBuilder
import java.io.File
import java.sql.DriverManager
import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import snr.keikopos.security.readSignedToken

class RegistryTest {
    private fun JsonElement.s(k: String) = jsonObject[k]!!.jsonPrimitive.content
    /**
     * A null body means GET; any other body, including "", means POST. So code(url, "") posts an
     * empty body.
     */
    private suspend fun ApplicationTestBuilder.code(url: String, body: String? = null, token: String? = null) =
        send(if (body == null) Get else Post, url, body, token).status.value
    private suspend fun ApplicationTestBuilder.arr(url: String, token: String? = null) =
        send(Get, url, token = token).json().jsonArray
    /**
     * Looks up the users-master record by email, without a token.
     */
    private suspend fun ApplicationTestBuilder.master(e: String) = send(Get, "/api/UsersMaster/Email/$e").json()
    /**
     * Posts multipart form field "file" named k.db, with the tenant chosen by the email query
     * parameter.
     */
    private suspend fun ApplicationTestBuilder.upload(e: String, bytes: ByteArray): HttpResponse =
        client.submitFormWithBinaryData("/api/upload-database?email=$e", formData {
            append("file", bytes, Headers.build { append(HttpHeaders.ContentDisposition, "filename=\"k.db\"") })
        })

    @Test fun rootAndHealth() = keikoTest {
        assertEquals("KeikoPOS Ktor Server is running", send(Get, "/").bodyAsText())
        assertEquals("ok", send(Get, "/api/health").json().s("status"))
    }

    /**
     * Runs the full OTP path from code to registration, login and the tenant's seeded data, then
     * refuses a second registration.
     */
    @Test fun registerWithOtp() = keikoTest { dir ->
        val e = "j2@keiko.id"
        assertEquals(200, code("/api/UsersMaster/send-otp", """{"email":"$e"}"""))
        val otp = lastCode(e)
        // Verifying does not use up the code: the same code registers on the next request.
        assertEquals(200, code("/api/UsersMaster/verify-otp", """{"email":"$e","otp":"$otp"}"""))
        val reg = """{"email":"$e","password":"pw","otp":"$otp","perusahaanNama":"Toko Dua"}"""
        assertEquals(200, code("/api/UsersMaster/register-with-otp", reg))
        // Registration creates a non-empty database in the tenant's folder.
        assertTrue(File(dir, "j2_at_keiko_dot_id/keikopos.db").length() > 0)
        assertEquals(e, master(e).s("email"))
        val t = login(e, "pw").json().s("token")
        assertEquals("admin", arr("/$e/api/Users", t).single().s("username"))
        assertEquals("Toko Dua", arr("/$e/api/Perusahaan", t).single().s("nama"))
        assertEquals(1, arr("/$e/api/HakAkses", t).size)
        // Seeded list sizes of a newly registered tenant, read without a token.
        for ((p, n) in listOf("lokasi" to 1, "EDC" to 7, "Biaya" to 16, "jenis" to 1, "Customer" to 1, "Supplier" to 1))
            assertEquals(n, arr("/$e/api/$p").size, p)
        code("/api/UsersMaster/send-otp", """{"email":"$e"}""")
        // Even with a fresh valid code, registering an existing email answers 409.
        assertEquals(409, code("/api/UsersMaster/register-with-otp", reg.replace(otp, lastCode(e))))
    }

    /**
     * Checks that wrong, missing or exhausted codes are refused and that nothing is created.
     */
    @Test fun otpRulesRefuseWrongOrMissingCode() = keikoTest { dir ->
        val e = "otp@keiko.id"
        // Verifying before any code was sent fails.
        assertEquals(400, code("/api/UsersMaster/verify-otp", """{"email":"$e","otp":"123456"}"""))
        code("/api/UsersMaster/send-otp", """{"email":"$e"}""")
        val right = lastCode(e)
        // bad is any six-digit code guaranteed to differ from the real one.
        val bad = if (right == "000000") "111111" else "000000"
        assertEquals(400, code("/api/UsersMaster/verify-otp", """{"email":"$e","otp":"$bad"}"""))
        assertEquals(400, code("/api/UsersMaster/register-with-otp", """{"email":"$e","password":"p","otp":"$bad"}"""))
        // One wrong verify, the wrong-code register and three more verifies make five wrong tries.
        repeat(3) { code("/api/UsersMaster/verify-otp", """{"email":"$e","otp":"$bad"}""") }
        // five wrong tries drop the code: the right one no longer passes
        assertEquals(400, code("/api/UsersMaster/verify-otp", """{"email":"$e","otp":"$right"}"""))
        assertEquals(400, code("/api/UsersMaster/register-with-otp", """{"email":"$e","password":"p"}"""))
        // No users-master record was created by the refused attempts.
        assertEquals(404, code("/api/UsersMaster/Email/$e"))
        // No tenant folder was created by the refused attempts.
        assertFalse(File(dir, "otp_at_keiko_dot_id").exists())
    }

    /**
     * Login returns a token, the tenant's users, company and access lists, and a signed license.
     */
    @Test fun loginMaster() = keikoTest {
        val e = "j3@keiko.id"
        register(e, "benar")
        val r = login(e, "benar").json().jsonObject
        assertTrue(r["token"]!!.jsonPrimitive.content.isNotEmpty())
        assertEquals("admin", r["users"]!!.jsonArray.single().s("username"))
        assertEquals(1, r["perusahaan"]!!.jsonArray.size)
        assertEquals(1, r["hakAkses"]!!.jsonArray.size)
        // The signed license payload names the tenant's email.
        assertTrue(readSignedToken(r["user"]!!.s("licenseToken"))!!.contains(e))
        assertEquals(401, login(e, "salah").status.value)
        // A wrong password and an unknown email both get 401.
        assertEquals(401, login("none@keiko.id", "benar").status.value)
    }

    /**
     * Tokens are tied to one tenant's email and to an intact signature.
     */
    @Test fun authTokenIsBoundToEmailAndSignature() = keikoTest {
        val a = "ta@keiko.id"
        val b = "tb@keiko.id"
        val ta = register(a)
        register(b)
        assertEquals(200, code("/$a/api/Users", token = ta))
        assertEquals(401, code("/$a/api/Users"))
        // A's valid token is refused on B's routes.
        assertEquals(401, code("/$b/api/Users", token = ta))
        // Changing the token's last character breaks the signature part.
        val forged = ta.dropLast(1) + (if (ta.last() == 'A') 'B' else 'A')
        assertEquals(401, code("/$a/api/Users", token = forged))
        // Builds a body claiming "auth:" plus B's email, encoded as unpadded base64url like the
        // real token body.
        val body = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString("auth:$b".toByteArray())
        // Grafting A's signature onto that body is refused, so the signature covers the body and
        // its email.
        assertEquals(401, code("/$b/api/Users", token = body + "." + ta.substringAfter('.')))
    }

    /**
     * Checks reset-password codes: a wrong code changes nothing, the right one works once, and
     * unknown emails get 404.
     */
    @Test fun resetPassword() = keikoTest {
        val e = "j4@keiko.id"
        register(e, "lama")
        assertEquals(200, code("/api/Auth/reset-password-request", """{"email":"$e"}"""))
        val otp = lastCode(e)
        val bad = if (otp == "000000") "111111" else "000000"
        // The wrong code is refused, and the old password still logs in after it.
        assertEquals(400, code("/api/Auth/reset-password", """{"email":"$e","otp":"$bad","newPassword":"baru"}"""))
        assertEquals(200, login(e, "lama").status.value)
        assertEquals(200, code("/api/Auth/reset-password", """{"email":"$e","otp":"$otp","newPassword":"baru"}"""))
        assertEquals(200, login(e, "baru").status.value)
        assertEquals(401, login(e, "lama").status.value)
        // Reusing the same code fails, so a reset code works only once.
        assertEquals(400, code("/api/Auth/reset-password", """{"email":"$e","otp":"$otp","newPassword":"lagi"}"""))
        assertEquals(404, code("/api/Auth/reset-password-request", """{"email":"none@keiko.id"}"""))
    }

    /**
     * Checks that updating a subscription is reflected in a newly issued license and that unknown
     * emails get 404.
     */
    @Test fun refreshLicenseAndUpdateSubscription() = keikoTest {
        val e = "j5@keiko.id"
        register(e)
        // old is the license issued before the update, kept for comparison.
        val old = send(Post, "/api/Auth/refresh-license", """{"email":"$e"}""").json()
        assertEquals(200, code("/api/Auth/update-subscription", """{"email":"$e","type":"PRO","expired":"2031-02-03"}"""))
        val m = send(Post, "/api/Auth/refresh-license", """{"email":"$e"}""").json()
        assertEquals("PRO", m.s("type"))
        assertEquals("2031-02-03", m.s("expired"))
        val claims = readSignedToken(m.s("licenseToken"))!!
        // The new license claims include the quoted type and the new expiry date.
        assertTrue("\"PRO\"" in claims && "2031-02-03" in claims)
        // The earlier license still lacks the new date, so licenses are reissued rather than
        // altered.
        assertFalse(readSignedToken(old.s("licenseToken"))!!.contains("2031-02-03"))
        assertEquals(404, code("/api/Auth/refresh-license", """{"email":"none@keiko.id"}"""))
        assertEquals(404, code("/api/Auth/update-subscription", """{"email":"none@keiko.id","type":"PRO","expired":"2031-02-03"}"""))
    }

    @Test fun usersMasterSyncAndEmail() = keikoTest {
        val a = "j6a@keiko.id"
        val b = "j6b@keiko.id"
        register(a)
        register(b)
        assertEquals(setOf(a, b), arr("/api/UsersMaster/Sync").map { it.s("email") }.toSet())
        // v is tenant A's updatedAt from its users-master record.
        val v = master(a).s("updatedAt")
        // Only B, registered after A, comes back, so the version comparison is strict.
        assertEquals(listOf(b), arr("/api/UsersMaster/Sync?lastVersion=$v").map { it.s("email") })
        assertEquals(404, code("/api/UsersMaster/Email/none@keiko.id"))
    }

    /**
     * Checks tenant listing, subscription updates and deletion through the admin routes.
     */
    @Test fun adminTenants() = keikoTest { dir ->
        val a = "j7a@keiko.id"
        val b = "j7b@keiko.id"
        register(a)
        register(b)
        assertEquals(setOf(a, b), arr("/api/admin/tenants").map { it.s("email") }.toSet())
        assertEquals(200, code("/api/admin/update-subscription", """{"email":"$a","type":"GOLD","expired":"2030-01-01"}"""))
        assertEquals("GOLD", master(a).s("type"))
        assertEquals("2030-01-01", master(a).s("expired"))
        // After deletion, B's folder, listing, master record, login and status are all gone, and a
        // second delete or update answers 404.
        assertEquals(200, code("/api/admin/delete-tenant", """{"email":"$b"}"""))
        assertFalse(File(dir, "j7b_at_keiko_dot_id").exists())
        assertEquals(listOf(a), arr("/api/admin/tenants").map { it.s("email") })
        assertEquals(404, code("/api/UsersMaster/Email/$b"))
        assertEquals(401, login(b, "rahasia").status.value)
        assertEquals(404, code("/$b/status"))
        assertEquals(404, code("/api/admin/delete-tenant", """{"email":"$b"}"""))
        assertEquals(404, code("/api/admin/update-subscription", """{"email":"$b","type":"X","expired":"2030-01-01"}"""))
    }

    /**
     * Two emails that differ only by "." versus "_" must keep separate databases.
     */
    @Test fun emailsDifferingByDotOrUnderscoreKeepTheirOwnDatabase() = keikoTest {
        val c = "dot.v@keiko.id"
        val d = "dot_v@keiko.id"
        register(c)
        val td = register(d)
        assertEquals(1, arr("/$d/api/Users", td).size)
        assertEquals(200, code("/api/admin/delete-tenant", """{"email":"$c"}"""))
        // Deleting c leaves d's database file in place at the dbPath its master record names.
        assertTrue(File(master(d).s("dbPath")).exists())
    }

    /**
     * Checks the renewal request, approve and reject flow and its status counts.
     */
    @Test fun renewalFlow() = keikoTest {
        val e = "j8@keiko.id"
        register(e)
        // exp is the expiry before any renewal, used to check the extension.
        val exp = LocalDate.parse(master(e).s("expired"))
        // Builds a 30-day request for the given tier.
        fun req(tier: String) = """{"email":"$e","tier":"$tier","durasi":30,"total":150000.0,"tierFrom":"FREE"}"""
        val id1 = send(Post, "/api/renewal/request", req("PRO")).json().s("id")
        val id2 = send(Post, "/api/renewal/request", req("GOLD")).json().s("id")
        assertEquals(setOf(id1, id2), arr("/api/renewal/status/$e").map { it.s("id") }.toSet())
        assertEquals(2, arr("/api/renewal/list?status=pending").size)
        assertEquals("PRO", send(Get, "/api/renewal/$id1").json().s("tier"))
        assertEquals(200, code("/api/renewal/$id1/approve", ""))
        assertEquals("PRO", master(e).s("type"))
        // Approval sets the tier and extends the old expiry by durasi, here exp plus 30 days.
        assertEquals(exp.plusDays(30).toString(), master(e).s("expired"))
        assertEquals(200, code("/api/renewal/$id2/reject", ""))
        assertEquals(listOf(id1), arr("/api/renewal/list?status=approved").map { it.s("id") })
        assertEquals("rejected", send(Get, "/api/renewal/$id2").json().s("status"))
        val stats = send(Get, "/api/renewal/stats").json()
        // After one approval and one rejection, stats read 0 pending, 1 approved and 1 rejected.
        assertEquals(listOf("0", "1", "1"), listOf("pending", "approved", "rejected").map { stats.s(it) })
        // Without a status filter, the list returns both requests.
        assertEquals(2, arr("/api/renewal/list").size)
    }

    /**
     * Checks refusals for decided or unknown requests, then how a truncated saved file is handled.
     */
    @Test fun renewalRefusesRepeatsAndUnknowns() = keikoTest { dir ->
        val e = "rr@keiko.id"
        register(e)
        val id = send(Post, "/api/renewal/request", """{"email":"$e","tier":"PRO","durasi":10,"total":1.0}""").json().s("id")
        assertEquals(200, code("/api/renewal/$id/approve", ""))
        val exp = master(e).s("expired")
        assertEquals(409, code("/api/renewal/$id/approve", ""))
        assertEquals(409, code("/api/renewal/$id/reject", ""))
        // The refused second approval did not extend the expiry again.
        assertEquals(exp, master(e).s("expired"))
        assertEquals(404, code("/api/renewal/nope"))
        assertEquals(404, code("/api/renewal/nope/approve", ""))
        assertEquals(404, code("/api/renewal/nope/reject", ""))
        // A renewal request for an unregistered email answers 404.
        assertEquals(404, code("/api/renewal/request", """{"email":"none@keiko.id","tier":"PRO","durasi":10,"total":1.0}"""))
        // Status for an unknown email is an empty list, not 404.
        assertEquals(0, arr("/api/renewal/status/none@keiko.id").size)
        // a partly written file is kept aside at the next start, not overwritten by the next save
        val saved = File(dir, "renewal_requests.json")
        // part keeps only the first 40 characters, leaving a truncated JSON file.
        val part = saved.readText().take(40)
        saved.writeText(part)
        // A new service over the same directory is created and a request submitted, so the
        // truncated file is met and a save follows.
        RenewalService(dir).submitRequest(e, "PRO", 10, 1.0)
        // Exactly one corrupt-named file exists, and it holds the truncated text unchanged.
        assertEquals(listOf(part), dir.listFiles()!!.filter { it.name.startsWith("renewal_requests_corrupt_") }.map { it.readText() })
    }

    /**
     * Uploading replaces a tenant's database and keeps a backup of the one it replaced.
     */
    @Test fun uploadDatabase() = keikoTest { dir ->
        val a = "j9a@keiko.id"
        val b = "j9b@keiko.id"
        val t = register(a)
        register(b)
        // Uploads B's database file into A's tenant.
        assertEquals(200, upload(a, File(dir, "j9b_at_keiko_dot_id/keikopos.db").readBytes()).status.value)
        // A now reads B's company name, so the upload replaced A's database.
        assertEquals("Toko $b", arr("/$a/api/Perusahaan", t).single().s("nama"))
        val files = File(dir, "j9a_at_keiko_dot_id").list()!!.toList()
        // A's folder holds a keikopos_backup_ file of the replaced database.
        assertTrue(files.any { it.startsWith("keikopos_backup_") }, files.toString())
    }

    /**
     * Empty, non-database and missing uploads are refused without touching the tenant's data.
     */
    @Test fun uploadRefusesEmptyAndNonDatabaseFiles() = keikoTest {
        val e = "up@keiko.id"
        val t = register(e)
        assertEquals(400, upload(e, ByteArray(0)).status.value)
        assertEquals(400, upload(e, "not a database at all, just text".repeat(100).toByteArray()).status.value)
        // A request with no multipart file also gets 400.
        assertEquals(400, code("/api/upload-database", ""))
        // The company name is unchanged after the refused uploads.
        assertEquals("Toko $e", arr("/$e/api/Perusahaan", t).single().s("nama"))
    }

    /**
     * The status route reports the tenant's email and its TenantInfoEntity row count.
     */
    @Test fun tenantStatus() = keikoTest { dir ->
        val e = "j10@keiko.id"
        register(e)
        assertEquals("0", send(Get, "/$e/status").json().s("count"))
        // Inserts two rows straight into the tenant's SQLite file, bypassing the API.
        DriverManager.getConnection("jdbc:sqlite:" + File(dir, "j10_at_keiko_dot_id/keikopos.db")).use {
            it.createStatement().execute("INSERT INTO TenantInfoEntity(id, info) VALUES ('1','a'),('2','b')")
        }
        val st = send(Get, "/$e/status").json()
        assertEquals(e, st.s("email"))
        // The count now reads 2, so status reads the database file itself.
        assertEquals("2", st.s("count"))
        assertEquals(404, code("/none@keiko.id/status"))
    }
}
