package lol.simeon.testify.protocol.registry

/** Packet IDs of the handshake and status phases. */
object StatusPackets {
    /**
     * IDs are only unique within one phase and direction, so several constants here share 0x00.
     */
    const val HANDSHAKE_SERVERBOUND: Int = 0x00
    const val STATUS_REQUEST_SERVERBOUND: Int = 0x00
    const val PING_REQUEST_SERVERBOUND: Int = 0x01
    const val STATUS_RESPONSE_CLIENTBOUND: Int = 0x00
    const val PONG_RESPONSE_CLIENTBOUND: Int = 0x01
}
