/*
 * Flattens a JSON text component into plain text by parsing it leniently and concatenating the
 * heads of nested components, falling back to the raw string when parsing fails or yields only
 * whitespace.
 */
package lol.simeon.testify.protocol.text

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

internal object TextComponentParser {
    fun toPlainText(raw: String): String {
        return runCatching {
            flatten(json.parseToJsonElement(raw))
        }.getOrElse {
            raw
        }.ifBlank {
            raw
        }
    }

    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    private fun flatten(element: JsonElement): String {
        return when (element) {
            is JsonPrimitive -> element.contentOrNull ?: ""
            is JsonArray -> element.joinToString(separator = "", transform = ::flatten)
            is JsonObject -> flattenObject(element)
        }
    }

    private fun flattenObject(component: JsonObject): String {
        // The first key with a non-null primitive value gives the head; a key whose value is an
        // object or array makes jsonPrimitive throw, and the whole conversion falls back to raw.
        val head = component["text"]?.jsonPrimitive?.contentOrNull
            ?: component["translate"]?.jsonPrimitive?.contentOrNull
            ?: component["selector"]?.jsonPrimitive?.contentOrNull
            ?: component["keybind"]?.jsonPrimitive?.contentOrNull
            ?: component["nbt"]?.jsonPrimitive?.contentOrNull
            ?: ""
        // Only extra is followed, not with; a non-array extra throws and likewise returns the raw
        // input.
        val extra = component["extra"]?.jsonArray?.joinToString(separator = "", transform = ::flatten).orEmpty()
        return head + extra
    }
}
