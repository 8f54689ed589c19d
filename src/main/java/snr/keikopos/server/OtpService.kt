/*
 * Holds three in-memory maps keyed by e-mail: the pending code with its expiry, the count of wrong
 * tries, and the set of e-mails that passed a check. All three last only as long as this instance.
 * sendOtp fills the code map, verifyOtp reads it and adds to the verified set, and clearVerified
 * empties both entries for an e-mail.
 */
package snr.keikopos.server

import jakarta.mail.Message
import jakarta.mail.Session
import jakarta.mail.Transport
import jakarta.mail.internet.InternetAddress
import jakarta.mail.internet.MimeMessage
import java.security.SecureRandom
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap

// Mails 6-digit codes (valid 10 minutes, 5 wrong tries) over plain SMTP and remembers which e-mails verified one.
class OtpService(host: String, port: Int, private val sender: String) {
    private val session = Session.getInstance(Properties().apply {
        put("mail.smtp.host", host)
        put("mail.smtp.port", port.toString())
    })
    private val codes = ConcurrentHashMap<String, Pair<String, Long>>()
    private val verified = ConcurrentHashMap.newKeySet<String>()
    private val failures = ConcurrentHashMap<String, Int>()
    private val random = SecureRandom()

    fun sendOtp(email: String) {
        // nextInt(1_000_000) yields a number from 0 to 999999, and %06d pads it with zeros, so 42
        // becomes "000042".
        val code = "%06d".format(random.nextInt(1_000_000))
        // The expiry is an absolute epoch time in milliseconds: now plus 600000. A new send
        // replaces any earlier code. The code is stored before Transport.send runs, so it remains
        // even if mailing fails.
        codes[email] = code to System.currentTimeMillis() + 10 * 60_000
        failures.remove(email)
        Transport.send(MimeMessage(session).apply {
            setFrom(sender)
            setRecipient(Message.RecipientType.TO, InternetAddress(email))
            subject = "Kode OTP KeikoPOS"
            setText("Kode OTP Anda: $code (berlaku 10 menit)")
        })
    }

    fun verifyOtp(email: String, otp: String): Boolean {
        val (code, expiry) = codes[email] ?: return false
        // A wrong code and an expired code both count as a failure. Because the comparison uses >,
        // a check made at exactly the expiry millisecond still passes.
        if (code != otp || System.currentTimeMillis() > expiry) {
            // After the fifth wrong try the code is dropped: a new one must be sent
            if (failures.merge(email, 1, Int::plus)!! >= 5) codes.remove(email)
            return false
        }
        verified.add(email)
        return true
    }

    fun isVerified(email: String) = email in verified

    fun clearVerified(email: String) {
        verified.remove(email)
        codes.remove(email)
    }
}
