package lol.simeon.testify.core.model

/**
 * Integer block coordinates, as packed into one long on the wire.
 */
data class BlockPosition(
    val x: Int,
    val y: Int,
    val z: Int,
)
