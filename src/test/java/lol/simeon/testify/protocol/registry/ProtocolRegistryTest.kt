/*
 * Checks, for each MinecraftVersion constant, that the registry carries that version and resolves
 * one packet id from each phase. It also checks that its play ids are the ones PlayPackets gives
 * for the same version.
 */
package lol.simeon.testify.protocol.registry

import kotlin.test.Test
import kotlin.test.assertEquals
import lol.simeon.testify.core.model.MinecraftVersion

class ProtocolRegistryTest {
    @Test
    fun `every version resolves its phase ids`() {
        MinecraftVersion.entries.forEach { version ->
            val registry = ProtocolRegistry.forVersion(version)

            assertEquals(version, registry.version)
            assertEquals(0x01, registry.status.PING_REQUEST_SERVERBOUND)
            assertEquals(0x03, registry.login.SET_COMPRESSION_CLIENTBOUND)
            assertEquals(0x02, registry.configuration.DISCONNECT_CLIENTBOUND)
            // The play id is read through a property and not a constant, yet it is 0x20 for both
            // versions.
            assertEquals(0x20, registry.play.disconnectClientbound)
            assertEquals(PlayPackets.forVersion(version), registry.play)
        }
    }
}
