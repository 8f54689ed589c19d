/*
 * Holds a JSON reply with a success flag and a message that defaults to empty.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable

@Serializable
data class GenericResponse(val success: Boolean, val message: String = "")
