/*
 * Checks DisconnectParser on the payload shapes a disconnect can arrive in: a JSON component in a
 * VarInt-prefixed string, a binary tag compound, and a login-phase string read through a
 * PacketReader. It also checks the fixed messages for empty or undecodable bytes,
 * TextComponentParser's fallback to the raw string, and the message ServerDisconnectException
 * builds from a parsed reason.
 */
package lol.simeon.testify.protocol.text

import kotlin.test.Test
import kotlin.test.assertEquals
import lol.simeon.testify.core.model.DisconnectReason
import lol.simeon.testify.protocol.codec.PacketReader
import lol.simeon.testify.protocol.codec.PacketWriter
import lol.simeon.testify.protocol.exception.ServerDisconnectException

class DisconnectParserTest {
    /**
     * A tag string is an unsigned-short byte length followed by the bytes. That is not the VarInt
     * prefix writeString uses.
     */
    private fun PacketWriter.tagString(value: String) {
        val bytes = value.toByteArray(Charsets.UTF_8)
        writeShort(bytes.size)
        writeBytes(bytes)
    }

    @Test
    fun `JSON text component string flattens text and extra`() {
        val payload = PacketWriter().apply {
            writeString("""{"text":"Server closed","extra":[{"text":" for "},"restart"]}""")
        }.toByteArray()

        // Plain strings in extra count as text. Parsing a byte array leaves raw null, unlike the
        // reader path below.
        assertEquals(DisconnectReason("Server closed for restart"), DisconnectParser.parse(payload))
    }

    @Test
    fun `binary tag compound renders text, then with, then extra`() {
        val payload = PacketWriter().apply {
            // A root compound (type 10) with no name after its type byte.
            writeByte(10)
            writeByte(8); tagString("text"); tagString("Kicked ")
            // extra is a list of compounds (element type 10) with one entry, ended by the end tag
            // that follows it.
            writeByte(9); tagString("extra"); writeByte(10); writeInt(1)
            writeByte(8); tagString("text"); tagString("!"); writeByte(0)
            // with is a list of one string, "Bob".
            writeByte(9); tagString("with"); writeByte(8); writeInt(1); tagString("Bob")
            writeByte(0)
        }.toByteArray()

        // with is written after extra, yet it renders first: "Kicked " + "Bob" + "!".
        assertEquals("Kicked Bob!", DisconnectParser.parse(payload).message)
    }

    @Test
    fun `login disconnect string keeps the raw JSON beside the message`() {
        val raw = """{"translate":"multiplayer.disconnect.server_full"}"""
        val reader = PacketReader(PacketWriter().apply { writeString(raw) }.toByteArray())

        // Reading through a PacketReader keeps the raw JSON in the reason.
        assertEquals(DisconnectReason("multiplayer.disconnect.server_full", raw), DisconnectParser.parse(reader))
    }

    @Test
    fun `empty or undecodable payloads give fixed messages`() {
        assertEquals("Disconnected", DisconnectParser.parse(ByteArray(0)).message)
        assertEquals("Disconnected", DisconnectParser.parse(PacketReader(ByteArray(0))).message)
        // A single byte that decodes to no reason gives this fixed text, not "Disconnected".
        assertEquals("<binary disconnect reason>", DisconnectParser.parse(byteArrayOf(0x05)).message)
    }

    @Test
    fun `invalid or blank JSON falls back to the raw string`() {
        // Truncated JSON is returned unchanged.
        assertEquals("""{"text":""", TextComponentParser.toPlainText("""{"text":"""))
        assertEquals("{}", TextComponentParser.toPlainText("{}"))
        // A text value that is an object, not a string, also falls back to the raw input.
        assertEquals("""{"text":{"a":1}}""", DisconnectParser.parseRaw("""{"text":{"a":1}}""").message)
    }

    @Test
    fun `disconnect exception names the parsed reason`() {
        val exception = ServerDisconnectException(DisconnectParser.parseRaw("""{"text":"Banned"}"""))

        assertEquals("Server disconnected the bot: Banned", exception.message)
        // parseRaw keeps the input JSON as raw, and the exception passes the reason through.
        assertEquals("""{"text":"Banned"}""", exception.reason.raw)
    }
}
