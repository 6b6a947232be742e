/*
 * Holds the fixed packet IDs of the login phase, with serverbound and clientbound IDs numbered
 * independently of each other.
 */
package lol.simeon.testify.protocol.registry

object LoginPackets {
    const val LOGIN_START_SERVERBOUND: Int = 0x00
    const val LOGIN_PLUGIN_RESPONSE_SERVERBOUND: Int = 0x02
    const val LOGIN_ACKNOWLEDGED_SERVERBOUND: Int = 0x03
    /**
     * Shares 0x00 with LOGIN_START_SERVERBOUND, so direction decides which packet this is.
     */
    const val DISCONNECT_CLIENTBOUND: Int = 0x00
    const val ENCRYPTION_REQUEST_CLIENTBOUND: Int = 0x01
    const val LOGIN_SUCCESS_CLIENTBOUND: Int = 0x02
    const val SET_COMPRESSION_CLIENTBOUND: Int = 0x03
    const val LOGIN_PLUGIN_REQUEST_CLIENTBOUND: Int = 0x04
}
