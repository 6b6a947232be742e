/*
 * Runs StatusClient against an in-process loopback server built on PacketTransport. The test
 * server answers the handshake, the status request and the ping in that order, and returns the
 * handshake fields it decoded through a future. The client's own thread then checks them. A third
 * test writes a login handshake into memory and decodes it again.
 */
package lol.simeon.testify.protocol.status

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import lol.simeon.testify.core.model.MinecraftVersion
import lol.simeon.testify.core.model.ServerAddress
import lol.simeon.testify.protocol.transport.PacketTransport

class StatusClientTest {
    /**
     * Served as is, so the test can compare rawJson with it character for character.
     */
    private val statusJson =
        """{"version":{"name":"26.1.2","protocol":775},"players":{"online":1,"max":5,""" +
            """"sample":[{"name":"Alex","id":"853c80ef-3c37-49fd-aa49-938b674adae6"}]},""" +
            """"description":"Hello","favicon":"data:image/png;base64,AA==","enforcesSecureChat":true}"""

    /** Serves one status exchange and returns the handshake fields it received. */
    private fun serveOnce(server: ServerSocket, tokenChange: Long) = CompletableFuture.supplyAsync {
        // Accepts exactly one connection and closes the socket when the exchange ends.
        server.accept().use { socket ->
            val transport = PacketTransport(socket.getInputStream(), socket.getOutputStream())
            val handshake = transport.readFrame().reader()
            // The frame id has already been split off, so the body holds protocol number, host,
            // port and next state.
            val fields = listOf(handshake.readVarInt(), handshake.readString(), handshake.readShort(), handshake.readVarInt())
            // The status request must come next, as id 0 with no checked body.
            assertEquals(0x00, transport.readFrame().id)
            transport.writeFrame(0x00) { writeString(statusJson) }
            val ping = transport.readFrame()
            // With tokenChange 0 the pong echoes the ping's long. Any other value makes the token
            // differ, which the client must reject.
            transport.writeFrame(0x01) { writeLong(ping.reader().readLong() + tokenChange) }
            fields
        }
    }

    @Test
    fun `ping sends a status handshake and returns the parsed status after a matching pong`() {
        // Port 0 picks a free port, and the backlog of 1 is enough for the single client.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val received = serveOnce(server, tokenChange = 0)
            val status = StatusClient().ping(ServerAddress("127.0.0.1", server.localPort), MinecraftVersion.V26_1_2)

            // get() waits for the server thread and rethrows its assertion failures, wrapped, on
            // this thread.
            assertEquals(listOf<Any>(775, "127.0.0.1", server.localPort, NEXT_STATE_STATUS), received.get())
            assertEquals("26.1.2", status.version.name)
            assertEquals(listOf("Alex"), status.players.sample.map { it.name })
            assertEquals("Hello", status.description)
            assertEquals(true, status.hasSecureChat)
            assertEquals(statusJson, status.rawJson)
        }
    }

    @Test
    fun `ping fails when the pong token differs`() {
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val received = serveOnce(server, tokenChange = 1)

            val error = assertFailsWith<IllegalArgumentException> {
                StatusClient().ping(ServerAddress("127.0.0.1", server.localPort), MinecraftVersion.V1_21_11)
            }
            assertEquals("Server returned an unexpected pong token.", error.message)
            // Waits for the server side to finish, so its failures surface in this test.
            received.get()
        }
    }

    @Test
    fun `login handshake carries the version's protocol number and next state 2`() {
        val output = ByteArrayOutputStream()
        // The input stays empty because writeHandshake only writes.
        PacketTransport(ByteArrayInputStream(ByteArray(0)), output)
            .writeHandshake(ServerAddress("play.example", 25565), MinecraftVersion.V1_21_11, NEXT_STATE_LOGIN)

        // Reads the written bytes back through a second transport to split off the frame id.
        val frame = PacketTransport(ByteArrayInputStream(output.toByteArray()), ByteArrayOutputStream()).readFrame()
        val reader = frame.reader()
        assertEquals(0x00, frame.id)
        assertEquals(774, reader.readVarInt())
        assertEquals("play.example", reader.readString())
        assertEquals(25565, reader.readShort())
        assertEquals(2, reader.readVarInt())
    }
}
