package lol.simeon.testify.core.model

/**
 * Player counts from a status response, with the sample of online players the server chose to list.
 */
data class PlayerSummary(
    val online: Int,
    val max: Int,
    val sample: List<PlayerInfo>,
)
