/*
 * Turns the status JSON into a StatusResponse and fills in defaults instead of failing when fields
 * are missing: name "unknown", protocol -1, zero player counts, an empty sample and an empty
 * description. A lenient parser that ignores unknown keys reads the root object. Small private
 * extensions then pull out strings, ints, the player sample and a plain-text description, and the
 * raw string is kept next to the parsed values.
 */
package lol.simeon.testify.protocol.status

import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import lol.simeon.testify.core.model.PlayerInfo
import lol.simeon.testify.core.model.PlayerSummary
import lol.simeon.testify.core.model.ServerVersion
import lol.simeon.testify.core.model.StatusResponse

object StatusParser {

    fun parse(rawJson: String): StatusResponse {
        // Malformed JSON, or a root that is not an object, throws here.
        val root = json.parseToJsonElement(rawJson).jsonObject
        // A missing "version" or "players" section becomes null, so every field read from it falls
        // back to its default.
        val version = root["version"]?.jsonObject
        val players = root["players"]?.jsonObject
        // hasSecureChat stays null unless the value is exactly true or false, and icon stays null
        // when "favicon" is absent or JSON null.
        return StatusResponse(
            version = ServerVersion(name = version?.string("name") ?: "unknown", protocol = version?.int("protocol") ?: -1),
            players = PlayerSummary(
                online = players?.int("online") ?: 0,
                max = players?.int("max") ?: 0,
                sample = players?.samplePlayers() ?: emptyList()
            ),
            description = root["description"]?.plainText().orEmpty(),
            icon = root["favicon"]?.jsonPrimitive?.contentOrNull,
            hasSecureChat = root["enforcesSecureChat"]?.jsonPrimitive?.contentOrNull?.toBooleanStrictOrNull(),
            rawJson = rawJson
        )
    }

    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * An entry without a name or id is skipped, but a non-object entry or an id that is not a
     * valid UUID throws.
     */
    private fun JsonObject.samplePlayers(): List<PlayerInfo> =
        this["sample"]?.jsonArray.orEmpty().mapNotNull { element ->
            val player = element.jsonObject
            val name = player.string("name") ?: return@mapNotNull null
            val id = player.string("id") ?: return@mapNotNull null
            PlayerInfo(uuid = UUID.fromString(id), name = name)
        }

    /**
     * Returns null for an absent key or a JSON null; numbers and booleans come back as their text.
     */
    private fun JsonObject.string(key: String): String? = this[key]?.jsonPrimitive?.contentOrNull

    /**
     * Yields null for values that are not whole numbers within Int range, such as 12.5.
     */
    private fun JsonObject.int(key: String): Int? = this[key]?.jsonPrimitive?.intOrNull

    /**
     * Only the top-level component is read, so {"text":"A","extra":[...]} yields "A", and an array
     * description yields its raw JSON.
     */
    private fun JsonElement.plainText(): String = when (this) {
        is JsonPrimitive -> contentOrNull.orEmpty()
        // Chat components: prefer the explicit text field, then the translation key, then the raw JSON.
        is JsonObject -> this["text"]?.jsonPrimitive?.contentOrNull
            ?: this["translate"]?.jsonPrimitive?.contentOrNull
            ?: toString()
        else -> toString()
    }
}
