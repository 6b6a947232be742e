/*
 * Parses a binary tag tree from a byte array into plain Kotlin values: numbers as boxed
 * primitives, arrays as primitive arrays, lists as List and compounds as insertion-ordered maps.
 * Reading starts at readRootTag and recurses through readPayload, with lists and compounds passing
 * a depth counter down and every method sharing one forward cursor. Multi-byte values are
 * big-endian, and truncation, bad counts or unknown tag types throw rather than returning partial
 * results.
 */
package lol.simeon.testify.protocol.nbt

import java.io.ByteArrayInputStream
import java.io.DataInputStream

internal class BinaryTagReader(private val input: ByteArray) {
    private var cursor = 0

    fun readRootTag(): Any? {
        val type = readUnsignedByte()
        // The root's type byte is followed directly by its payload with no name read in between,
        // and an end tag as the root yields null.
        return if (type == TAG_END) null else readPayload(type, 0)
    }

    private fun readPayload(type: Int, depth: Int): Any? = when (type) {
        // Bytes and shorts come back as signed values, so a short stored as 0xFFFF narrows to -1.
        TAG_BYTE -> readByte().toByte()
        TAG_SHORT -> readShort().toShort()
        TAG_INT -> readInt()
        TAG_LONG -> readLong()
        TAG_FLOAT -> java.lang.Float.intBitsToFloat(readInt())
        TAG_DOUBLE -> java.lang.Double.longBitsToDouble(readLong())
        TAG_BYTE_ARRAY -> {
            val count = readCount(Byte.SIZE_BYTES)
            ByteArray(count) { readByte().toByte() }
        }
        TAG_STRING -> readString()
        TAG_LIST -> readList(depth)
        TAG_COMPOUND -> readCompound(depth)
        TAG_INT_ARRAY -> {
            val count = readCount(Int.SIZE_BYTES)
            IntArray(count) { readInt() }
        }
        TAG_LONG_ARRAY -> {
            val count = readCount(Long.SIZE_BYTES)
            LongArray(count) { readLong() }
        }
        else -> error("Unsupported NBT tag type $type.")
    }

    private fun readList(depth: Int): List<Any?> {
        // Only lists and compounds check depth, so nesting is cut off at 512 container levels.
        require(depth < MAX_NESTING_DEPTH) { "NBT payload is nested too deeply." }
        val elementType = readUnsignedByte()
        val count = readCount(Byte.SIZE_BYTES)
        // A zero count returns an empty list without reading any elements, so any element type,
        // including end, is accepted then; otherwise an end or unknown element type fails in
        // readPayload.
        return List(count) { readPayload(elementType, depth + 1) }
    }

    private fun readCount(minElementBytes: Int): Int {
        val count = readInt()
        // Each element needs at least minElementBytes, so a count that cannot fit in the unread
        // bytes is rejected before any array is allocated; 1000 ints with 100 bytes left would
        // need 4000 bytes and fail.
        require(count >= 0 && count.toLong() * minElementBytes <= (input.size - cursor).toLong()) {
            "Invalid NBT element count $count."
        }
        return count
    }

    private fun readCompound(depth: Int): Map<String, Any?> {
        require(depth < MAX_NESTING_DEPTH) { "NBT payload is nested too deeply." }
        val values = linkedMapOf<String, Any?>()

        while (true) {
            val tagType = readUnsignedByte()
            if (tagType == TAG_END) return values

            val name = readString()
            // A repeated name overwrites the earlier value but keeps its original position in the
            // map.
            values[name] = readPayload(tagType, depth + 1)
        }
    }

    private fun readString(): String {
        // The length is unsigned 16-bit, from 0 to 65535. The bytes are modified UTF-8, so
        // readUTF decodes the same length-prefixed layout, keeping NUL and supplementary characters.
        val start = cursor
        val length = readUnsignedShort()
        readBytes(length)
        // Starting at the saved offset hands readUTF the length prefix plus the body; readBytes
        // above only bounds-checks and skips them, and its copy is discarded.
        return DataInputStream(ByteArrayInputStream(input, start, cursor - start)).readUTF()
    }

    private fun readLong(): Long {
        var value = 0L
        repeat(Long.SIZE_BYTES) {
            value = (value shl Byte.SIZE_BITS) or readUnsignedByte().toLong()
        }
        return value
    }

    private fun readInt(): Int =
        (readUnsignedByte() shl INT_BYTE_3) or
            (readUnsignedByte() shl INT_BYTE_2) or
            (readUnsignedByte() shl INT_BYTE_1) or
            readUnsignedByte()

    private fun readShort(): Int =
        (readUnsignedByte() shl Byte.SIZE_BITS) or readUnsignedByte()

    private fun readUnsignedShort(): Int = readShort()

    private fun readByte(): Int {
        require(cursor < input.size) { "Unexpected end of NBT payload." }
        // The value is sign-extended, so callers that need 0..255 go through readUnsignedByte.
        return input[cursor++].toInt()
    }

    private fun readUnsignedByte(): Int = readByte() and BYTE_MASK

    private fun readBytes(length: Int): ByteArray {
        require(length >= 0) { "Cannot read a negative NBT byte count." }
        require(cursor + length <= input.size) { "Unexpected end of NBT payload." }
        return input.copyOfRange(cursor, cursor + length).also { cursor += length }
    }

    private companion object {
        private const val TAG_END = 0
        private const val TAG_BYTE = 1
        private const val TAG_SHORT = 2
        private const val TAG_INT = 3
        private const val TAG_LONG = 4
        private const val TAG_FLOAT = 5
        private const val TAG_DOUBLE = 6
        private const val TAG_BYTE_ARRAY = 7
        private const val TAG_STRING = 8
        private const val TAG_LIST = 9
        private const val TAG_COMPOUND = 10
        private const val TAG_INT_ARRAY = 11
        private const val TAG_LONG_ARRAY = 12
        private const val BYTE_MASK = 0xFF
        private const val INT_BYTE_3 = 24
        private const val INT_BYTE_2 = 16
        private const val INT_BYTE_1 = 8
        private const val MAX_NESTING_DEPTH = 512
    }
}
