/*
 * Tokens sign "auth:" plus the email; verifying needs a valid signature and that exact email.
 */
package snr.keikopos.server

import snr.keikopos.models.UsersMasterModel
import snr.keikopos.security.readSignedToken
import snr.keikopos.security.signToken

fun createAuthToken(user: UsersMasterModel): String = signToken("auth:${user.email}")

fun verifyAuthToken(token: String, email: String): Boolean = readSignedToken(token) == "auth:$email"
