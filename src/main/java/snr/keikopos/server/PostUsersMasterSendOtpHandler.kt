/*
 * Handles a send-OTP request. It reads the body as a JSON object of strings and asks the OTP
 * service to mail a code to its email. It answers 200 with a confirmation naming the address, or
 * 500 carrying the exception's message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.GenericResponse

// Mails a registration code; body {"email"}.
internal class PostUsersMasterSendOtpHandler(private val otpService: OtpService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            // A missing "email" key becomes an empty string, and that empty string is still handed
            // to sendOtp.
            val email = call.receive<Map<String, String>>()["email"].orEmpty()
            try {
                otpService.sendOtp(email)
                call.respond(GenericResponse(true, "OTP terkirim ke $email"))
            } catch (e: Exception) {
                // Any exception from sending is caught here, so the caller gets a JSON failure
                // body instead of an unhandled error.
                call.respond(HttpStatusCode.InternalServerError, GenericResponse(false, "Gagal mengirim OTP: ${e.message}"))
            }
        }
    }
}
