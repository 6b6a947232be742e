/*
 * Checks PacketWriter and PacketReader against each other: values written by one are read back by
 * the other in the same order, since the bytes carry no field tags. The tests pin down the exact
 * VarInt bytes, string limits counted in UTF-8 bytes, the bit layout of a packed block position,
 * and that short or malformed input raises IllegalArgumentException instead of yielding a value.
 */
package lol.simeon.testify.protocol.codec

import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import lol.simeon.testify.core.model.BlockPosition

class PacketCodecTest {
    @Test
    fun `every field type reads back as written after the packet id`() {
        val uuid = UUID.randomUUID()
        // packet() writes the id as a VarInt ahead of the body, which is why the reader's first
        // read is a VarInt.
        val bytes = PacketWriter.packet(0x2A) {
            writeByte(-2)
            writeBoolean(true)
            writeShort(25565)
            writeInt(-123456789)
            writeLong(Long.MIN_VALUE + 7)
            writeFloat(1.5f)
            writeDouble(-2.25)
            writeVarInt(Int.MAX_VALUE)
            writeVarLong(-1L)
            writeString("héllo")
            writeUuid(uuid)
            writeBytes(byteArrayOf(9, 8))
        }
        val reader = PacketReader(bytes)

        assertEquals(0x2A, reader.readVarInt())
        // The byte comes back unsigned: -2 is written as 0xFE and read as 254.
        assertEquals(0xFE, reader.readByte())
        assertEquals(true, reader.readBoolean())
        assertEquals(25565, reader.readShort())
        assertEquals(-123456789, reader.readInt())
        assertEquals(Long.MIN_VALUE + 7, reader.readLong())
        assertEquals(1.5f, reader.readFloat())
        assertEquals(-2.25, reader.readDouble())
        assertEquals(Int.MAX_VALUE, reader.readVarInt())
        assertEquals(-1L, reader.readVarLong())
        assertEquals("héllo", reader.readString())
        assertEquals(uuid, reader.readUuid())
        // readRemainingBytes takes everything left, so remaining drops to 0.
        assertContentEquals(byteArrayOf(9, 8), reader.readRemainingBytes())
        assertEquals(0, reader.remaining)
    }

    @Test
    fun `VarInt uses seven bits a byte and at most five bytes`() {
        // 300 is 0b1_0010_1100. The low seven bits 0x2C gain the continuation bit to make 0xAC,
        // and 300 shr 7 = 2 is sent as the last byte.
        assertContentEquals(byteArrayOf(0xAC.toByte(), 0x02), PacketWriter().apply { writeVarInt(300) }.toByteArray())

        val negative = PacketWriter().apply { writeVarInt(-1) }.toByteArray()
        // -1 is taken as 32 unsigned bits. Four full seven-bit groups (0xFF with the continuation
        // bit) cover 28 bits, and the fifth byte carries the last four bits as 0x0F.
        assertContentEquals(byteArrayOf(-1, -1, -1, -1, 0x0F), negative)
        assertEquals(-1, PacketReader(negative).readVarInt())

        val sixBytes = byteArrayOf(-1, -1, -1, -1, -1, 0x01)
        // A fifth byte that still has its continuation bit set would need a sixth, which is past
        // the five-byte limit. The ten-byte limit for VarLong is tested the same way with eleven
        // bytes.
        assertFailsWith<IllegalArgumentException> { PacketReader(sixBytes).readVarInt() }
        assertFailsWith<IllegalArgumentException> { PacketReader(ByteArray(10) { -1 } + 0x01).readVarLong() }
    }

    @Test
    fun `string limits count UTF-8 bytes and reject bad lengths`() {
        // Each "é" is two UTF-8 bytes, so 16384 of them are 32768 bytes. The limit is counted in
        // bytes, not in characters, and this string is rejected.
        assertFailsWith<IllegalArgumentException> { PacketWriter().writeString("é".repeat(16384)) }

        val tooLong = PacketWriter().apply { writeString("abcdef") }.toByteArray()
        assertFailsWith<IllegalArgumentException> { PacketReader(tooLong).readString(maxBytes = 5) }

        val negativeLength = PacketWriter().apply { writeVarInt(-1) }.toByteArray()
        assertFailsWith<IllegalArgumentException> { PacketReader(negativeLength).readString() }
    }

    @Test
    fun `negative block position packs into x z y fields`() {
        // Reads the packed position back as a raw long so its bit fields can be checked directly.
        val packed = PacketReader(PacketWriter().apply { writePosition(BlockPosition(-3, -64, 1_000_000)) }.toByteArray()).readLong()

        // The layout is x in the top 26 bits, z in the next 26 and y in the low 12. Arithmetic shr
        // sign-extends each field, so -3 and -64 come back negative.
        assertEquals(-3L, packed shr 38)
        assertEquals(1_000_000L, (packed shl 26) shr 38)
        assertEquals(-64L, (packed shl 52) shr 52)
    }

    @Test
    fun `reading past the end fails instead of returning garbage`() {
        val reader = PacketReader(byteArrayOf(1, 2, 3))

        assertFailsWith<IllegalArgumentException> { reader.readInt() }
        // The length prefix says 5 bytes, but only one follows.
        assertFailsWith<IllegalArgumentException> { PacketReader(byteArrayOf(0x05, 'a'.code.toByte())).readString() }
        assertFailsWith<IllegalArgumentException> { PacketReader(byteArrayOf(1)).readBytes(2) }
    }
}
