/*
 * Runs the server module inside Ktor's test application on a new temporary data folder, with the
 * mail service pointed at an in-process GreenMail SMTP server that is started once and shared by
 * every test. Requests go through send, which adds a bearer token and a JSON body only when they
 * are given, and json parses any response body. register follows the sign-up steps in order: it
 * asks for an OTP, reads the six-digit code from the newest mail GreenMail caught for that
 * address, registers with that code, then logs in and returns the token from the login answer.
 */
package snr.keikopos.server

import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.GreenMailUtil
import com.icegreen.greenmail.util.ServerSetupTest
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.server.testing.ApplicationTestBuilder
import io.ktor.server.testing.testApplication
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// Shared set-up: the real module on a temporary data folder, GreenMail in-process as the SMTP server.
val mail: GreenMail by lazy { GreenMail(ServerSetupTest.SMTP.dynamicPort()).apply { start() } }

/**
 * Each call makes its own folder, so tests share no tenant data; the same folder goes to
 * RegistryService and keikoModule and is handed to the block.
 */
fun keikoTest(block: suspend ApplicationTestBuilder.(File) -> Unit) = testApplication {
    val dir = createTempDirectory("keiko").toFile()
    application { keikoModule(RegistryService(dir), OtpService("127.0.0.1", mail.smtp.port, "test@keikopos.local"), dir) }
    block(dir)
}

suspend fun ApplicationTestBuilder.send(method: HttpMethod, url: String, body: String? = null, token: String? = null): HttpResponse =
    client.request(url) {
        this.method = method
        token?.let { bearerAuth(it) }
        // The content type is set only when there is a body, so GET and DELETE calls go out bare.
        body?.let { contentType(ContentType.Application.Json); setBody(it) }
    }

suspend fun HttpResponse.json(): JsonElement = Json.parseToJsonElement(bodyAsText())

// The code in the newest mail to the address.
fun lastCode(email: String): String =
    Regex("\\d{6}").find(GreenMailUtil.getBody(mail.receivedMessages.last { it.allRecipients[0].toString() == email }))!!.value

suspend fun ApplicationTestBuilder.login(email: String, password: String) =
    send(HttpMethod.Post, "/api/Auth/login-master", """{"email":"$email","password":"$password"}""")

// Registers a tenant through the OTP mail and logs in; answers the auth token.
suspend fun ApplicationTestBuilder.register(email: String, password: String = "rahasia"): String {
    send(HttpMethod.Post, "/api/UsersMaster/send-otp", """{"email":"$email"}""")
    // lastCode throws if no mail to this address has been caught or its body holds no run of six
    // digits, so the OTP request on the line above must come first.
    send(HttpMethod.Post, "/api/UsersMaster/register-with-otp", """{"email":"$email","password":"$password","otp":"${lastCode(email)}"}""")
    return login(email, password).json().jsonObject["token"]!!.jsonPrimitive.content
}
