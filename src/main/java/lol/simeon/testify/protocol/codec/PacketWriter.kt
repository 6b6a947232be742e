/*
 * Builds an outgoing packet in a growable in-memory buffer, using the same encodings the reader
 * expects: big-endian fixed-width numbers, 7-bit VarInt and VarLong groups, length-prefixed UTF-8
 * strings and UUIDs as two longs. The companion packet helper writes the id as a VarInt before
 * running the caller's block and returns the finished bytes without adding any length prefix.
 */
package lol.simeon.testify.protocol.codec

import java.io.ByteArrayOutputStream
import java.util.UUID

import lol.simeon.testify.core.model.BlockPosition

class PacketWriter {
    private val output = ByteArrayOutputStream()

    fun writeByte(value: Int) {
        // Only the low 8 bits are kept, so callers can pass shifted values without masking them.
        output.write(value and BYTE_MASK)
    }

    fun writeBoolean(value: Boolean) = writeByte(if (value) 1 else 0)

    fun writeShort(value: Int) {
        writeByte(value ushr BYTE_BITS)
        writeByte(value)
    }

    fun writeInt(value: Int) {
        writeByte(value ushr INT_BYTE_3)
        writeByte(value ushr INT_BYTE_2)
        writeByte(value ushr INT_BYTE_1)
        writeByte(value)
    }

    fun writeLong(value: Long) {
        LONG_SHIFTS.forEach { shift ->
            writeByte((value ushr shift).toInt())
        }
    }

    fun writeFloat(value: Float) = writeInt(java.lang.Float.floatToRawIntBits(value))

    fun writeDouble(value: Double) = writeLong(java.lang.Double.doubleToRawLongBits(value))

    fun writeVarInt(value: Int) {
        var current = value

        while (true) {
            val segment = current and SEGMENT_BITS
            // The unsigned shift lets a negative value end after five bytes rather than carrying
            // its sign forever; for example, 300 writes 0xAC and then 0x02.
            current = current ushr VARINT_SHIFT
            val next = if (current == 0) segment else segment or CONTINUE_BIT
            writeByte(next)
            if (current == 0) return
        }
    }

    fun writeVarLong(value: Long) {
        var current = value

        while (true) {
            val segment = (current and SEGMENT_BITS.toLong()).toInt()
            current = current ushr VARINT_SHIFT
            val next = if (current == 0L) segment else segment or CONTINUE_BIT
            writeByte(next)
            if (current == 0L) return
        }
    }

    fun writeString(value: String) {
        val bytes = value.toByteArray(Charsets.UTF_8)
        // The limit applies to UTF-8 bytes, so multi-byte characters reach it before the character
        // count does.
        require(bytes.size <= MAX_STRING_BYTES) { "String is too long for the Minecraft protocol." }
        writeVarInt(bytes.size)
        writeBytes(bytes)
    }

    fun writeUuid(value: UUID) {
        writeLong(value.mostSignificantBits)
        writeLong(value.leastSignificantBits)
    }

    fun writePosition(value: BlockPosition) {
        // X fills the top 26 bits, Z the next 26 and Y the low 12, and masking wraps out-of-range
        // values; x=1, z=2, y=3 packs to (1 shl 38) or (2 shl 12) or 3.
        val packed =
            ((value.x.toLong() and POSITION_XZ_MASK) shl POSITION_X_SHIFT) or
                ((value.z.toLong() and POSITION_XZ_MASK) shl POSITION_Z_SHIFT) or
                (value.y.toLong() and POSITION_Y_MASK)
        writeLong(packed)
    }

    fun writeBytes(value: ByteArray) {
        output.write(value)
    }

    fun toByteArray(): ByteArray = output.toByteArray()

    companion object {
        fun packet(
            id: Int,
            block: PacketWriter.() -> Unit = {},
        ): ByteArray = PacketWriter().apply {
            writeVarInt(id)
            block()
        }.toByteArray()
    }
}
