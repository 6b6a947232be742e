/*
 * Maps each supported MinecraftVersion to a table of play-phase packet IDs. Unlike the
 * configuration and login constants, these IDs are held as per-instance values. Callers obtain a
 * table through forVersion and then read the field for the packet and direction they need.
 */
package lol.simeon.testify.protocol.registry

import lol.simeon.testify.core.model.MinecraftVersion

/**
 * Each field is one packet ID for one direction, and the two directions can share a value. For
 * example, 0x2B is playerLoadedServerbound but keepAliveClientbound, and 0x3F is
 * useItemOnServerbound but playerChatClientbound.
 */
data class PlayPackets(
    val acceptTeleportationServerbound: Int,
    val chatMessageServerbound: Int,
    val chatCommandServerbound: Int,
    val interactServerbound: Int,
    val playerCommandServerbound: Int,
    val playerPositionServerbound: Int,
    val playerRotationServerbound: Int,
    val playerPositionRotationServerbound: Int,
    val playerLoadedServerbound: Int,
    val setHeldItemServerbound: Int,
    val useItemOnServerbound: Int,
    val useItemServerbound: Int,
    val keepAliveServerbound: Int,
    val pongServerbound: Int,
    val disconnectClientbound: Int,
    val disguisedChatClientbound: Int,
    val keepAliveClientbound: Int,
    val loginClientbound: Int,
    val pingClientbound: Int,
    val playerChatClientbound: Int,
    val playerInfoUpdateClientbound: Int,
    val playerPositionClientbound: Int,
    val systemChatClientbound: Int,
) {
    companion object {
        /**
         * With no else branch, this when expression must cover every MinecraftVersion value to
         * compile, so any version added without a table here breaks the build.
         */
        fun forVersion(version: MinecraftVersion): PlayPackets = when (version) {
            // Both versions share one identical table, so each call builds a new but equal
            // instance for either of them.
            MinecraftVersion.V1_21_11, MinecraftVersion.V26_1_2 -> PlayPackets(
                acceptTeleportationServerbound = 0x00,
                chatMessageServerbound = 0x08,
                chatCommandServerbound = 0x06,
                interactServerbound = 0x19,
                playerCommandServerbound = 0x29,
                playerPositionServerbound = 0x1D,
                playerRotationServerbound = 0x1F,
                playerPositionRotationServerbound = 0x1E,
                playerLoadedServerbound = 0x2B,
                setHeldItemServerbound = 0x34,
                useItemOnServerbound = 0x3F,
                useItemServerbound = 0x40,
                keepAliveServerbound = 0x1B,
                pongServerbound = 0x2C,
                disconnectClientbound = 0x20,
                disguisedChatClientbound = 0x21,
                keepAliveClientbound = 0x2B,
                loginClientbound = 0x30,
                pingClientbound = 0x3B,
                playerChatClientbound = 0x3F,
                playerInfoUpdateClientbound = 0x44,
                playerPositionClientbound = 0x46,
                systemChatClientbound = 0x77,
            )
        }
    }
}
