package lol.simeon.testify.core.model

import java.util.UUID

/**
 * One entry of a status response's player sample.
 */
data class PlayerInfo(
    val uuid: UUID,
    val name: String,
)
