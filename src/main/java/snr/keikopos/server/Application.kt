/*
 * Builds the Ktor server: main reads the data directory, SMTP settings and port from the
 * environment, creates RegistryService and OtpService, runs repairEmptyDbPaths to completion, then
 * starts Netty with keikoModule, which installs JSON negotiation and the routes.
 */
package snr.keikopos.server

import io.ktor.serialization.kotlinx.json.DefaultJson
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.routing
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

fun Application.keikoModule(registryService: RegistryService, otpService: OtpService, baseDir: File) {
    // ignoreUnknownKeys lets request bodies carry fields the models lack without failing to
    // decode.
    install(ContentNegotiation) { json(Json(DefaultJson) { ignoreUnknownKeys = true }) }
    routing { installRoutes(registryService, otpService, baseDir) }
}

fun main() {
    val env = System.getenv()
    val baseDir = File(env["KEIKO_DATA_DIR"] ?: "data").apply { mkdirs() }
    val registryService = RegistryService(baseDir)
    // A non-numeric SMTP_PORT or PORT throws at startup rather than falling back to the default.
    val otpService = OtpService(env["SMTP_HOST"] ?: "127.0.0.1", env["SMTP_PORT"]?.toInt() ?: 2525, env["SMTP_FROM"] ?: "noreply@keikopos.local")
    runBlocking { registryService.repairEmptyDbPaths() }
    embeddedServer(Netty, port = env["PORT"]?.toInt() ?: 8080) { keikoModule(registryService, otpService, baseDir) }.start(wait = true)
}
