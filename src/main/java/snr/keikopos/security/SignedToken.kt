/*
 * Signs payloads with HMAC-SHA256 into payload.signature tokens, both parts base64url, and reads
 * them back only when the signature matches; createSignedLicenseToken signs LicenseClaims as JSON
 * the same way.
 */
package snr.keikopos.security

import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class LicenseClaims(val email: String, val uid: String, val type: String, val expired: String)

private val secret = (System.getenv("KEIKO_TOKEN_SECRET") ?: "keikopos-secret").toByteArray()
/**
 * The URL-safe alphabet has no '.', so the first dot always splits payload from signature; "ab"
 * encodes to "YWI".
 */
private val b64 = Base64.getUrlEncoder().withoutPadding()

/**
 * A fresh Mac on each call, since Mac instances hold state and are not thread-safe.
 */
private fun hmac(body: String): String = Mac.getInstance("HmacSHA256").run {
    init(SecretKeySpec(secret, "HmacSHA256"))
    b64.encodeToString(doFinal(body.toByteArray()))
}

// "<base64url payload>.<base64url HMAC-SHA256 of the encoded payload>"
fun signToken(payload: String): String {
    val body = b64.encodeToString(payload.toByteArray())
    return "$body.${hmac(body)}"
}

// The payload when the signature matches, null otherwise.
fun readSignedToken(token: String): String? {
    val body = token.substringBefore('.')
    // A token without a dot gives an empty signature, which cannot match; isEqual does not stop at
    // the first differing byte.
    val ok = MessageDigest.isEqual(hmac(body).toByteArray(), token.substringAfter('.', "").toByteArray())
    return if (ok) String(Base64.getUrlDecoder().decode(body)) else null
}

fun createSignedLicenseToken(claims: LicenseClaims): String = signToken(Json.encodeToString(claims))
