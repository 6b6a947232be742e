/*
 * Queries a server's status over a single TCP connection. It connects with separate connect and
 * read timeouts, sends a handshake asking for the status state and then a status request, and
 * parses the returned JSON. It then checks that the link is live with a ping whose random token
 * must come back unchanged. PacketTransport frames every packet, and StatusParser turns the JSON
 * into a StatusResponse.
 */
package lol.simeon.testify.protocol.status

import java.net.InetSocketAddress
import java.net.Socket
import kotlin.random.Random
import lol.simeon.testify.core.model.MinecraftVersion
import lol.simeon.testify.core.model.ServerAddress
import lol.simeon.testify.core.model.StatusResponse
import lol.simeon.testify.protocol.registry.StatusPackets.HANDSHAKE_SERVERBOUND
import lol.simeon.testify.protocol.registry.StatusPackets.PING_REQUEST_SERVERBOUND
import lol.simeon.testify.protocol.registry.StatusPackets.PONG_RESPONSE_CLIENTBOUND
import lol.simeon.testify.protocol.registry.StatusPackets.STATUS_REQUEST_SERVERBOUND
import lol.simeon.testify.protocol.registry.StatusPackets.STATUS_RESPONSE_CLIENTBOUND
import lol.simeon.testify.protocol.transport.PacketTransport

/**
 * These values become the handshake's final VarInt, and the server uses that value to choose the
 * state for the rest of the connection.
 */
const val NEXT_STATE_STATUS = 1
const val NEXT_STATE_LOGIN = 2

/**
 * A minimal Server List Ping client: sends a handshake + status request, reads the JSON, then round-trips a ping/pong
 * with a random token to check the reply - all in one connection.
 */
class StatusClient(
    private val connectTimeoutMillis: Int = DEFAULT_CONNECT_TIMEOUT_MILLIS,
    private val readTimeoutMillis: Int = DEFAULT_READ_TIMEOUT_MILLIS
) {

    fun ping(address: ServerAddress, version: MinecraftVersion): StatusResponse =
        Socket().use { socket ->
            socket.soTimeout = readTimeoutMillis
            // connectTimeoutMillis limits only the connect call; the soTimeout set above limits
            // each later blocking read.
            socket.connect(InetSocketAddress(address.host, address.port), connectTimeoutMillis)
            val transport = PacketTransport(socket.getInputStream(), socket.getOutputStream())
            // The handshake has to be sent first, because the server reads every later packet in
            // the state that nextState selects.
            transport.writeHandshake(address, version, NEXT_STATE_STATUS)
            transport.writeFrame(STATUS_REQUEST_SERVERBOUND) // Status Request carries no fields.

            val statusPacket = transport.readFrame()
            // The status response and the status request share ID 0x00, so a different ID means
            // the server is speaking some other state.
            require(statusPacket.id == STATUS_RESPONSE_CLIENTBOUND) {
                "Expected status response packet but got 0x${statusPacket.id.toString(16)}."
            }
            // The payload's single string field holds the whole JSON document.
            val status = StatusParser.parse(statusPacket.reader().readString())

            val token = Random.nextLong()
            transport.writeFrame(PING_REQUEST_SERVERBOUND) { writeLong(token) }
            val pongPacket = transport.readFrame()
            require(pongPacket.id == PONG_RESPONSE_CLIENTBOUND) {
                "Expected pong packet but got 0x${pongPacket.id.toString(16)}."
            }
            // A matching token shows that this pong answers this ping and not an older reply.
            require(pongPacket.reader().readLong() == token) { "Server returned an unexpected pong token." }

            // use closes the socket on return and also when any require check above throws.
            status
        }

    private companion object {
        const val DEFAULT_CONNECT_TIMEOUT_MILLIS = 5_000
        const val DEFAULT_READ_TIMEOUT_MILLIS = 10_000
    }
}

/** Writes the handshake packet that switches the connection to [nextState]. */
fun PacketTransport.writeHandshake(address: ServerAddress, version: MinecraftVersion, nextState: Int) {
    // Field order is fixed: protocol version, host, port and next state; port 25565, for example,
    // is written as its two bytes.
    writeFrame(HANDSHAKE_SERVERBOUND) {
        writeVarInt(version.protocolVersion)
        writeString(address.host)
        writeShort(address.port)
        writeVarInt(nextState)
    }
}
