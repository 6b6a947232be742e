package lol.simeon.testify.core.model

/**
 * The version name and protocol number a server reports in its status.
 */
data class ServerVersion(
    val name: String,
    val protocol: Int,
)
