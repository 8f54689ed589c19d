/*
 * Handles OTP verification. It reads the body as a JSON object of strings and passes its email and
 * otp to the OTP service. It answers 200 when the service accepts the pair and 400 otherwise.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.GenericResponse

// Checks a mailed code; body {"email", "otp"}.
internal class PostUsersMasterVerifyOtpHandler(private val otpService: OtpService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val req = call.receive<Map<String, String>>()
            // Absent keys are sent as empty strings. Every refusal gets the same
            // invalid-or-expired message, so the client cannot tell a wrong code from a stale one.
            if (otpService.verifyOtp(req["email"].orEmpty(), req["otp"].orEmpty())) call.respond(GenericResponse(true, "OTP valid"))
            else call.respond(HttpStatusCode.BadRequest, GenericResponse(false, "OTP tidak valid atau kadaluwarsa"))
        }
    }
}
