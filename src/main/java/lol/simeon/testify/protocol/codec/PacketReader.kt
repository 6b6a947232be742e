/*
 * Decodes a received byte array field by field with one forward-only cursor, so fields must be
 * read in the order they were written. Fixed-width numbers are big-endian, VarInt and VarLong use
 * 7-bit groups with a continuation bit, and strings are a VarInt byte length followed by UTF-8.
 * Each read checks the unread length first and throws IllegalArgumentException on truncated or
 * out-of-range input.
 */
package lol.simeon.testify.protocol.codec

import java.util.UUID

class PacketReader(private val input: ByteArray) {
    /**
     * Index of the next unread byte; it only moves forward.
     */
    private var cursor = 0

    val remaining: Int
        get() = input.size - cursor

    fun readByte(): Int {
        require(remaining > 0) { "Unexpected end of packet." }
        // Masking yields 0..255, so the shifts in the wider reads never pick up sign-extended
        // bits.
        return input[cursor++].toInt() and BYTE_MASK
    }

    fun readBoolean(): Boolean = readByte() != 0

    fun readShort(): Int = (readByte() shl BYTE_BITS) or readByte()

    fun readInt(): Int =
        (readByte() shl INT_BYTE_3) or
            (readByte() shl INT_BYTE_2) or
            (readByte() shl INT_BYTE_1) or
            readByte()

    fun readLong(): Long {
        var value = 0L
        LONG_SHIFTS.forEach { shift ->
            value = value or (readByte().toLong() shl shift)
        }
        return value
    }

    fun readFloat(): Float = java.lang.Float.intBitsToFloat(readInt())

    fun readDouble(): Double = java.lang.Double.longBitsToDouble(readLong())

    fun readVarInt(): Int {
        var result = 0
        var shift = 0

        while (true) {
            val current = readByte()
            result = result or ((current and SEGMENT_BITS) shl shift)
            // Rejects a fifth group that still sets the continuation bit: at that point shift is
            // 28, the check fails, and the encoding is capped at five bytes.
            require(current and CONTINUE_BIT == 0 || shift < VARINT_MAX_BITS - VARINT_SHIFT) { "VarInt is too large." }
            if (current and CONTINUE_BIT == 0) return result
            shift += VARINT_SHIFT
        }
    }

    fun readVarLong(): Long {
        var result = 0L
        var shift = 0

        while (true) {
            val current = readByte()
            result = result or ((current and SEGMENT_BITS).toLong() shl shift)
            require(current and CONTINUE_BIT == 0 || shift < VARLONG_MAX_BITS - VARINT_SHIFT) { "VarLong is too large." }
            if (current and CONTINUE_BIT == 0) return result
            shift += VARINT_SHIFT
        }
    }

    fun readString(maxBytes: Int = MAX_STRING_BYTES): String {
        val length = readVarInt()
        // A negative length decoded from a five-byte VarInt also fails here, and the limit counts
        // bytes, not characters.
        require(length in 0..maxBytes) { "Invalid string length $length." }
        return readBytes(length).toString(Charsets.UTF_8)
    }

    fun readUuid(): UUID = UUID(readLong(), readLong())

    fun readBytes(length: Int): ByteArray {
        require(length >= 0) { "Cannot read a negative byte count." }
        require(remaining >= length) { "Unexpected end of packet." }
        return input.copyOfRange(cursor, cursor + length).also { cursor += length }
    }

    fun readRemainingBytes(): ByteArray = readBytes(remaining)
}
