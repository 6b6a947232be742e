@file:JvmName("PacketTransportKt")

package lol.simeon.testify.protocol.transport

import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.InputStream
import java.util.zip.Deflater
import java.util.zip.Inflater

import lol.simeon.testify.protocol.codec.CONTINUE_BIT
import lol.simeon.testify.protocol.codec.PacketWriter
import lol.simeon.testify.protocol.codec.SEGMENT_BITS
import lol.simeon.testify.protocol.codec.VARINT_MAX_BITS
import lol.simeon.testify.protocol.codec.VARINT_SHIFT

/**
 * Builds a full uncompressed frame, length prefix then id and data, matching writePayload with
 * compression off.
 */
public fun frameBytes(packetId: Int, block: PacketWriter.() -> Unit = {}): ByteArray {
    val payload = PacketWriter.packet(packetId, block)
    return PacketWriter().apply {
        writeVarInt(payload.size)
        writeBytes(payload)
    }.toByteArray()
}

// Reads a VarInt one byte at a time straight from the stream.
public fun readVarIntFrom(input: InputStream): Int {
    var value = 0
    var shift = 0

    while (true) {
        val next = input.read()
        if (next == -1) {
            throw EOFException("Unexpected end of stream while reading VarInt.")
        }

        value = value or ((next and SEGMENT_BITS) shl shift)
        // A clear high bit ends the value; each byte adds 7 bits, low bits first, so 0xAC 0x02
        // gives 44 + 2 shl 7 = 300.
        if (next and CONTINUE_BIT == 0) {
            break
        }
        // Five bytes carry 35 bits, more than an Int holds, so a sixth continuation byte is
        // rejected.
        if (shift >= VARINT_MAX_BITS - VARINT_SHIFT) {
            throw IllegalArgumentException("VarInt is too large.")
        }
        shift += VARINT_SHIFT
    }

    return value
}

internal fun InputStream.readExactly(length: Int): ByteArray {
    require(length >= 0) { "Packet length $length must not be negative." }
    // The length comes from the other side, so the buffer only grows as bytes actually arrive.
    val chunk = ByteArray(minOf(length, 8192))
    val bytes = ByteArrayOutputStream(chunk.size)
    // A socket can return pieces as they arrive, so count what we already have.
    var offset = 0
    while (offset < length) {
        val read = read(chunk, 0, minOf(chunk.size, length - offset))
        if (read == -1) {
            throw EOFException("Unexpected end of stream.")
        }
        bytes.write(chunk, 0, read)
        offset += read
    }
    return bytes.toByteArray()
}

internal fun deflate(input: ByteArray): ByteArray {
    val deflater = Deflater().apply {
        setInput(input)
        finish()
    }
    // Buffer size only sets the chunk size per deflate call; the loop collects every chunk.
    val buffer = ByteArray(maxOf(input.size, 8192))
    // Incompressible input can come out larger than the buffer, so drain until done.
    val output = ByteArrayOutputStream()
    while (!deflater.finished()) {
        val length = deflater.deflate(buffer)
        output.write(buffer, 0, length)
    }
    deflater.end()
    return output.toByteArray()
}

internal fun inflate(input: ByteArray, expectedLength: Int): ByteArray {
    require(expectedLength >= 0) { "Expected length $expectedLength must not be negative." }
    val inflater = Inflater().apply {
        setInput(input)
    }
    // The expected length comes from the other side, so the output only grows as data actually inflates.
    val buffer = ByteArray(minOf(expectedLength, 8192))
    val output = ByteArrayOutputStream(buffer.size)
    var length = 0
    while (length < expectedLength && !inflater.finished()) {
        val read = inflater.inflate(buffer, 0, minOf(buffer.size, expectedLength - length))
        // Zero bytes with no further input means the data ended early; the length check below then
        // fails instead of looping forever.
        if (read == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
            break
        }
        output.write(buffer, 0, read)
        length += read
    }
    inflater.end()
    // Short or truncated data is rejected here, so callers get exactly the announced length or an
    // exception.
    require(length == expectedLength) {
        "Inflated packet length $length did not match expected length $expectedLength."
    }
    return output.toByteArray()
}
