/*
 * Feeds BinaryTagReader hand-built tag bytes that break its limits, and checks which exception
 * each one raises and its message. The root tag starts directly with its type byte, with no name
 * after it.
 */
package lol.simeon.testify.protocol.nbt

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class BinaryTagReaderTest {
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun `nesting deeper than 512 levels is rejected`() {
        // The root is a list (type 9). Each 5-byte group is an element type of 9 followed by the
        // big-endian int count 1, so the lists nest 600 deep, past the 512-level limit.
        val nested = bytes(9) + ByteArray(600 * 5) { if (it % 5 == 0) 9 else if (it % 5 == 4) 1 else 0 }

        val error = assertFailsWith<IllegalArgumentException> { BinaryTagReader(nested).readRootTag() }
        assertEquals("NBT payload is nested too deeply.", error.message)
    }

    @Test
    fun `negative or oversized element counts are rejected before allocating`() {
        // Type 7 with count 0xFFFFFFFF reads as -1 and is named in the message.
        val negative = assertFailsWith<IllegalArgumentException> { BinaryTagReader(bytes(7, 0xFF, 0xFF, 0xFF, 0xFF)).readRootTag() }
        assertEquals("Invalid NBT element count -1.", negative.message)

        // Type 11 claims two ints, eight bytes, but only four follow, so the count is refused
        // against the bytes that remain.
        val oversized = bytes(11, 0, 0, 0, 2, 0, 0, 0, 1)
        assertFailsWith<IllegalArgumentException> { BinaryTagReader(oversized).readRootTag() }
    }

    @Test
    fun `unknown tag type is rejected`() {
        // An unknown type raises IllegalStateException, not the IllegalArgumentException used for
        // bad sizes.
        val error = assertFailsWith<IllegalStateException> { BinaryTagReader(bytes(13)).readRootTag() }
        assertEquals("Unsupported NBT tag type 13.", error.message)
    }
}
