package lol.simeon.testify.protocol.transport

import java.io.InputStream
import java.io.OutputStream

import lol.simeon.testify.core.annotation.TestifyPreview
import lol.simeon.testify.protocol.codec.PacketReader
import lol.simeon.testify.protocol.codec.PacketWriter

@TestifyPreview
public class PacketTransport(
    private val input: InputStream,
    private val output: OutputStream,
) {
    // A negative value turns compression off; otherwise payloads at least this long get deflated.
    public var compressionThreshold: Int = NO_COMPRESSION

    public fun readFrame(): PacketFrame {
        // This is the length of the next packet.
        val packetLength = readVarIntFrom(input)
        // This reads exactly that many bytes, including the packet id.
        val packetBytes = input.readExactly(packetLength)
        // If compression is on, this might decompress the bytes first.
        val payload = if (compressionThreshold >= 0) {
            packetBytes.decompressPacket()
        } else {
            packetBytes
        }
        val reader = PacketReader(payload)

        // We read the packet id first, then leave the reader at packet data.
        return PacketFrame(
            id = reader.readVarInt(),
            data = reader.readRemainingBytes(),
        )
    }

    // This builds a packet from its id and data, then sends it.
    public fun writeFrame(packetId: Int, block: PacketWriter.() -> Unit = {}) {
        writePayload(PacketWriter.packet(packetId, block))
    }

    // This sends packet bytes after applying compression rules.
    public fun writePayload(payload: ByteArray) {
        // Only the sign of the threshold decides whether the extra length field is written; the
        // size comparison happens inside compressPacket.
        val outgoing = if (compressionThreshold >= 0) {
            payload.compressPacket()
        } else {
            payload
        }

        // We prefix the packet bytes with their length so the reader knows where this packet ends.
        output.write(
            PacketWriter().apply {
                writeVarInt(outgoing.size)
            }.toByteArray(),
        )
        // Length prefix and body are written separately, so nothing else may write to this stream
        // between them.
        output.write(outgoing)
        output.flush()
    }

    // This is the "suitcase rule": small packets stay loose, big packets get packed.
    private fun ByteArray.compressPacket(): ByteArray =
        if (size < compressionThreshold) {
            PacketWriter().apply {
                writeVarInt(0)
                writeBytes(this@compressPacket)
            }.toByteArray()
        } else {
            PacketWriter().apply {
                writeVarInt(size)
                writeBytes(deflate(this@compressPacket))
            }.toByteArray()
        }

    /**
     * Layout is a VarInt uncompressed length followed by the body; a length of 0 means the body
     * was sent as is.
     */
    private fun ByteArray.decompressPacket(): ByteArray {
        val reader = PacketReader(this)
        val uncompressedLength = reader.readVarInt()
        val data = reader.readRemainingBytes()
        return if (uncompressedLength == 0) {
            data
        } else {
            inflate(data, uncompressedLength)
        }
    }

    public companion object {
        public const val NO_COMPRESSION: Int = -1
    }
}
