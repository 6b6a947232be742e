package lol.simeon.testify.core.model

/**
 * Host and port to connect to; both are also sent in the handshake.
 */
data class ServerAddress(
    val host: String,
    val port: Int,
)
