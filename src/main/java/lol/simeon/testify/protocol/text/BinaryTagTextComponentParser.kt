/*
 * Flattens a binary tag tree into plain text, returning null when reading throws or the result is
 * blank.
 */
package lol.simeon.testify.protocol.text

import lol.simeon.testify.protocol.nbt.BinaryTagReader

internal object BinaryTagTextComponentParser {
    fun toPlainText(input: ByteArray): String? {
        return runCatching {
            val root = BinaryTagReader(input).readRootTag()
            render(root).takeIf { it.isNotBlank() }
        }.getOrNull()
    }

    /**
     * Numbers and other non-text values render as empty, so only strings reach the output.
     */
    private fun render(value: Any?): String {
        return when (value) {
            is String -> value
            is List<*> -> value.joinToString(separator = "") { render(it) }
            is Map<*, *> -> renderCompound(value)
            else -> ""
        }
    }

    private fun renderCompound(value: Map<*, *>): String {
        return buildString {
            // The first key holding a String wins; otherwise the head is empty.
            append(value["text"] as? String ?: value["translate"] as? String ?: value["selector"] as? String ?: "")
            append(render(value["with"]))
            append(render(value["extra"]))
        }
    }
}
