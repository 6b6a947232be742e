/*
 * Builds a DisconnectReason from either a raw packet payload or a reader positioned at the reason,
 * using a fixed message for empty input and a placeholder when the reason can't be decoded.
 */
package lol.simeon.testify.protocol.text

import lol.simeon.testify.core.model.DisconnectReason
import lol.simeon.testify.protocol.codec.PacketReader

object DisconnectParser {
    private const val BINARY_DISCONNECT_REASON = "<binary disconnect reason>"

    fun parse(data: ByteArray): DisconnectReason {
        if (data.isEmpty()) {
            return DisconnectReason("Disconnected")
        }
        val reason = TextComponentDecoder.toPlainText(data) ?: BINARY_DISCONNECT_REASON
        return DisconnectReason(reason)
    }

    fun parse(reader: PacketReader): DisconnectReason {
        if (reader.remaining == 0) {
            return DisconnectReason("Disconnected")
        }
        // A failed string read leaves the placeholder as raw text, which still goes through
        // parseRaw.
        val raw = runCatching { reader.readString() }.getOrElse { BINARY_DISCONNECT_REASON }
        return parseRaw(raw)
    }

    fun parseRaw(raw: String): DisconnectReason {
        return DisconnectReason(
            message = TextComponentParser.toPlainText(raw),
            raw = raw,
        )
    }
}
