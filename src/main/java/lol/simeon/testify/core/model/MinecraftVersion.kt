package lol.simeon.testify.core.model

/**
 * Minecraft versions the protocol code speaks, each with the protocol number the handshake sends.
 */
enum class MinecraftVersion(val protocolVersion: Int) {
    /**
     * The example looks versions up by these constant names through valueOf.
     */
    V1_21_11(774),
    // 26.1 through 26.1.2 share one protocol number.
    V26_1_2(775),
}
