/*
 * Writes frames through one PacketTransport into memory and reads them back through another with
 * the same compression threshold. It checks the byte layout directly with readVarIntFrom, and
 * checks that a wrong inflated length, an over-long VarInt or a stream cut short each raise their
 * own exception.
 */
package lol.simeon.testify.protocol.transport

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import lol.simeon.testify.protocol.codec.PacketWriter

class PacketTransportTest {
    /**
     * Collects what a transport with the given threshold writes. Its input is empty because only
     * writing is exercised.
     */
    private fun sent(threshold: Int, write: PacketTransport.() -> Unit): ByteArray {
        val output = ByteArrayOutputStream()
        PacketTransport(ByteArrayInputStream(ByteArray(0)), output).apply {
            compressionThreshold = threshold
            write()
        }
        return output.toByteArray()
    }

    /**
     * The reading side must share the writer's threshold, or it would misread the data-length
     * field.
     */
    private fun receiver(bytes: ByteArray, threshold: Int) =
        PacketTransport(ByteArrayInputStream(bytes), ByteArrayOutputStream()).apply { compressionThreshold = threshold }

    @Test
    fun `uncompressed frames round trip and match frameBytes`() {
        val bytes = sent(PacketTransport.NO_COMPRESSION) { writeFrame(0x07) { writeString("hi"); writeInt(42) } }

        // writeFrame and frameBytes must yield identical bytes: a length prefix, then id and body.
        assertContentEquals(frameBytes(0x07) { writeString("hi"); writeInt(42) }, bytes)
        val frame = receiver(bytes, PacketTransport.NO_COMPRESSION).readFrame()
        assertEquals(0x07, frame.id)
        val reader = frame.reader()
        assertEquals("hi", reader.readString())
        assertEquals(42, reader.readInt())
    }

    @Test
    fun `compressed frames deflate only from the threshold on`() {
        // small is 11 bytes (id plus 10) and large is 5001, on either side of the 256 threshold.
        val small = PacketWriter.packet(0x01) { writeBytes(ByteArray(10) { 3 }) }
        val large = PacketWriter.packet(0x02) { writeBytes(ByteArray(5000) { 3 }) }
        val bytes = sent(256) {
            writePayload(small)
            writePayload(large)
        }
        val input = ByteArrayInputStream(bytes)

        // The small frame carries a data length of 0 and its body as is.
        assertEquals(small.size + 1, readVarIntFrom(input))
        assertEquals(0, readVarIntFrom(input))
        // The large frame announces its inflated size and is sent much smaller.
        input.skip(small.size.toLong())
        // The next VarInt is the large frame's length. 5001 repeated bytes deflate to well under
        // 200.
        assertTrue(readVarIntFrom(input) < 200)

        val transport = receiver(bytes, 256)
        // data holds the body after the id, so it equals the bytes written.
        assertContentEquals(ByteArray(10) { 3 }, transport.readFrame().also { assertEquals(0x01, it.id) }.data)
        assertContentEquals(ByteArray(5000) { 3 }, transport.readFrame().also { assertEquals(0x02, it.id) }.data)
    }

    @Test
    fun `inflated length that does not match the announced length is rejected`() {
        val body = PacketWriter().apply {
            // Announces 100 bytes, but the deflated packet inflates to 21 (id plus 20 zeros).
            writeVarInt(100)
            writeBytes(deflate(PacketWriter.packet(0x01) { writeBytes(ByteArray(20)) }))
        }.toByteArray()
        val frame = PacketWriter().apply { writeVarInt(body.size); writeBytes(body) }.toByteArray()

        // Threshold 0 turns compression on, so the data-length field is read and the mismatch is
        // caught.
        assertFailsWith<IllegalArgumentException> { receiver(frame, 0).readFrame() }
    }

    @Test
    fun `stream VarInt reads 300 and rejects a sixth byte or a cut stream`() {
        // 0xAC 0x02 decodes to 300 (0x2C + 2 * 128).
        assertEquals(300, readVarIntFrom(ByteArrayInputStream(byteArrayOf(0xAC.toByte(), 0x02))))
        // A sixth continuation byte is a format error (IllegalArgumentException), while a stream
        // ending mid-value is an EOFException.
        assertFailsWith<IllegalArgumentException> { readVarIntFrom(ByteArrayInputStream(ByteArray(6) { -1 })) }
        assertFailsWith<EOFException> { readVarIntFrom(ByteArrayInputStream(byteArrayOf(0x80.toByte()))) }
        // The frame claims 5 bytes, but only one follows.
        assertFailsWith<EOFException> { receiver(byteArrayOf(0x05, 0x00), PacketTransport.NO_COMPRESSION).readFrame() }
    }
}
