/*
 * Decodes a text component payload to plain text by trying three readings in order and returning
 * the first non-blank one, or null if all fail or the input is empty; each attempt catches its own
 * errors.
 */
package lol.simeon.testify.protocol.text

import lol.simeon.testify.protocol.codec.PacketReader

internal object TextComponentDecoder {
    private val JSON_COMPONENT_STARTS = setOf('{', '[', '"')

    fun toPlainText(input: ByteArray): String? {
        if (input.isEmpty()) {
            return null
        }

        // Try a JSON-looking string first, then binary tag data, then any exactly-sized string.
        return decodeLengthPrefixedString(
            input = input,
            allowTrailingBytes = true,
            requireJsonLike = true,
        ) ?: BinaryTagTextComponentParser.toPlainText(input)
        ?: decodeLengthPrefixedString(
            input = input,
            allowTrailingBytes = false,
            requireJsonLike = false,
        )
    }

    private fun decodeLengthPrefixedString(
        input: ByteArray,
        allowTrailingBytes: Boolean,
        requireJsonLike: Boolean,
    ): String? {
        return runCatching {
            val reader = PacketReader(input)
            val raw = reader.readString()
            // The final catch-all pass insists the string consumes every byte, so data that merely
            // begins with a plausible length is not taken as text.
            if (!allowTrailingBytes && reader.remaining != 0) {
                return@runCatching null
            }
            if (requireJsonLike && !looksLikeJsonTextComponent(raw)) {
                return@runCatching null
            }
            TextComponentParser.toPlainText(raw)
        }.getOrNull()?.takeIf { it.isNotBlank() }
    }

    // Checks the first non-whitespace character against the usual JSON openers.
    private fun looksLikeJsonTextComponent(raw: String): Boolean {
        // Empty or all-whitespace input gives null, which is not in the set, so the check fails.
        return raw.firstOrNull { !it.isWhitespace() } in JSON_COMPONENT_STARTS
    }
}
