/*
 * Lists the Minecraft protocol connection phases as named states.
 */
package lol.simeon.testify.protocol.registry

enum class ProtocolState {
    HANDSHAKE,
    STATUS,
    LOGIN,
    CONFIGURATION,
    PLAY
}
