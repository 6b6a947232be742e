/*
 * Holds one received packet's id and body bytes, decodable through a new PacketReader per reader()
 * call.
 */
package lol.simeon.testify.protocol.transport

import lol.simeon.testify.protocol.codec.PacketReader

data class PacketFrame(
    val id: Int,
    val data: ByteArray,
) {
    fun reader(): PacketReader =
        PacketReader(data)
}
