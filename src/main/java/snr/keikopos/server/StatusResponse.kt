/*
 * A JSON reply pairing an email with a count.
 */
package snr.keikopos.server

import kotlinx.serialization.Serializable

@Serializable
data class StatusResponse(val email: String, val count: Int)
