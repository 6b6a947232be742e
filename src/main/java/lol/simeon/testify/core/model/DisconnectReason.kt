package lol.simeon.testify.core.model

/**
 * Why a server closed the connection: the readable message, and the raw text it came from when
 * there was one.
 */
data class DisconnectReason(
    val message: String,
    val raw: String? = null,
)
