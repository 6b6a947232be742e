package lol.simeon.testify.protocol.exception

/**
 * Base of the failures the protocol code raises on purpose, so callers can catch them together.
 */
open class ProtocolException(message: String) : RuntimeException(message)
