/*
 * Holds the fixed packet IDs of the configuration phase as constants grouped by direction.
 * Serverbound and clientbound IDs are numbered separately, so a value only names a packet once the
 * direction is known.
 */
package lol.simeon.testify.protocol.registry

object ConfigurationPackets {
    const val CLIENT_INFORMATION_SERVERBOUND: Int = 0x00
    const val CUSTOM_PAYLOAD_CLIENTBOUND: Int = 0x01
    const val CUSTOM_PAYLOAD_SERVERBOUND: Int = 0x02
    const val FINISH_CONFIGURATION_SERVERBOUND: Int = 0x03
    const val KEEP_ALIVE_SERVERBOUND: Int = 0x04
    const val PONG_SERVERBOUND: Int = 0x05  // configuration pong
    const val RESOURCE_PACK_SERVERBOUND: Int = 0x06
    const val SELECT_KNOWN_PACKS_SERVERBOUND: Int = 0x07
    /**
     * The clientbound numbering reuses values from the serverbound list, so 0x02 here means
     * disconnect while the same number sent by the client means custom payload.
     */
    const val DISCONNECT_CLIENTBOUND: Int = 0x02
    const val FINISH_CONFIGURATION_CLIENTBOUND: Int = 0x03
    const val KEEP_ALIVE_CLIENTBOUND: Int = 0x04
    const val PING_CLIENTBOUND: Int = 0x05
    const val SELECT_KNOWN_PACKS_CLIENTBOUND: Int = 0x0E
}
