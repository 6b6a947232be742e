package lol.simeon.testify.protocol.registry

import lol.simeon.testify.core.annotation.TestifyPreview
import lol.simeon.testify.core.model.MinecraftVersion

/**
 * Minecraft packet IDs for every protocol phase of the selected version.
 *
 * This is the low-level registry of packet IDs, not a synchronous protocol client API.
 * The status, login and configuration packet IDs are version-independent; play packet IDs are looked up
 * for the given version.
 */
@TestifyPreview
data class ProtocolRegistry(
    val version: MinecraftVersion,
    val status: StatusPackets = StatusPackets,
    val login: LoginPackets = LoginPackets,
    val configuration: ConfigurationPackets = ConfigurationPackets,
    val play: PlayPackets = PlayPackets.forVersion(version)
) {
    /**
     * Each call builds a new registry, so play packet IDs are resolved again for the given version
     * rather than shared between calls.
     */
    companion object {
        fun forVersion(version: MinecraftVersion): ProtocolRegistry = ProtocolRegistry(version)
    }
}
