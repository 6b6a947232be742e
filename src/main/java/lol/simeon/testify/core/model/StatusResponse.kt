package lol.simeon.testify.core.model

/**
 * A parsed server status. Optional fields the server left out stay null, and rawJson keeps the
 * document as it arrived.
 */
data class StatusResponse(
    val version: ServerVersion,
    val players: PlayerSummary,
    val description: String,
    val icon: String?,
    val hasSecureChat: Boolean?,
    val rawJson: String,
)
