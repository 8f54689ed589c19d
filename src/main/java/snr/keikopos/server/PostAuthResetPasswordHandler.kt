/*
 * Accepts either way of passing the code check. With a non-blank otp it calls verifyOtp, which
 * also marks the e-mail as verified. Without one it relies on a verified mark from an earlier
 * check. Only after that does it hash the new password with BCrypt and store it through the
 * registry.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import org.mindrot.jbcrypt.BCrypt
import snr.keikopos.models.GenericResponse

// Sets a new password after the code check (otp in the body, or an earlier verify-otp); body {"email", "otp", "newPassword"}.
internal class PostAuthResetPasswordHandler(private val otpService: OtpService, private val registryService: RegistryService) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val req = call.receive<Map<String, String>>()
            val email = req["email"].orEmpty()
            val otp = req["otp"].orEmpty()
            // Verification runs before the registry lookup, so an unregistered e-mail with a bad
            // code gets 400, not 404.
            if (!(if (otp.isNotBlank()) otpService.verifyOtp(email, otp) else otpService.isVerified(email)))
                return call.respond(HttpStatusCode.BadRequest, GenericResponse(false, "OTP tidak valid atau kadaluwarsa"))
            if (!registryService.updateMasterPassword(email, BCrypt.hashpw(req["newPassword"].orEmpty(), BCrypt.gensalt())))
                return call.respond(HttpStatusCode.NotFound, GenericResponse(false, "Email tidak terdaftar"))
            // Clearing happens only after the password is stored, so the same mark and code cannot
            // serve a second reset. On the 404 path above they remain.
            otpService.clearVerified(email)
            call.respond(GenericResponse(true, "Password diubah"))
        }
    }
}
