/*
 * Registers a new tenant account through three gated steps: OTP proof, a duplicate-email check,
 * then creation. The new UsersMasterModel gets a random UUID and a BCrypt hash of the password,
 * and it goes with the permission list to registryService.registerTenant. Only after that is the
 * email's verified state cleared and the model sent back.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.UUID

import org.mindrot.jbcrypt.BCrypt

import snr.keikopos.models.RegisterWithOtpRequest
import snr.keikopos.models.UsersMasterModel

/** Route handler that registers a new tenant after OTP verification. */
internal class PostUsersMasterRegisterWithOtpHandler(
    private val otpService: OtpService,
    private val registryService: RegistryService
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        with(context) {
            val req = call.receive<RegisterWithOtpRequest>()
            // With an OTP in the request it is checked now; without one, an earlier verification must exist.
            val canProceed = if (req.otp.isNotBlank()) otpService.verifyOtp(req.email, req.otp) else otpService.isVerified(req.email)
            if (!canProceed) {
                call.response.status(HttpStatusCode.BadRequest)
                call.respond(mapOf("message" to "OTP tidak valid atau kadaluwarsa"))
                return
            }
            if (registryService.isEmailExists(req.email)) {
                call.response.status(HttpStatusCode.Conflict)
                call.respond(mapOf("message" to "Email sudah terdaftar"))
                return
            }
            val now = LocalDateTime.now()
            // The creation time is written as an ISO local date-time string, and the value 30 days
            // ahead keeps only its yyyy-MM-dd date part. The password is stored only as a BCrypt
            // hash with a fresh salt from gensalt.
            val newUser = UsersMasterModel(
                UUID.randomUUID().toString(),
                req.email,
                req.nama,
                BCrypt.hashpw(req.password, BCrypt.gensalt()),
                now.toString(),
                now.plus(30, ChronoUnit.DAYS).toLocalDate().toString(),
                req.type,
                null,
                req.perusahaanNama,
                req.perusahaanSlogan,
                req.perusahaanAlamat,
                req.perusahaanTlp,
                req.isPkp,
                updatedAt = System.currentTimeMillis()
            )
            registryService.registerTenant(newUser, req.permissionList)
            // Clearing the verified state after registration means a later call without an OTP
            // fails the isVerified check. If registerTenant throws, this line is not reached.
            otpService.clearVerified(req.email)
            call.respond(newUser)
        }
    }
}
