/*
 * Stand-in for a Minecraft server's status handling, and nothing more: it answers a status ping
 * (handshake, status request, ping) so the library's StatusClient and its example have something
 * to talk to. It is written on its own, without the library's classes, so that it checks the
 * client's encoding independently.
 *
 * Run: java stubs/StatusServer.java [port] [status file]   (defaults 25565 and stubs/status.json)
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class StatusServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 25565;
        Path statusFile = Path.of(args.length > 1 ? args[1] : "stubs/status.json");
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Status stand-in listening on " + server.getLocalSocketAddress());
            while (true) {
                try (Socket socket = server.accept()) {
                    serve(socket, statusFile);
                } catch (IOException | RuntimeException e) {
                    System.out.println("Connection ended: " + e);
                }
            }
        }
    }

    private static void serve(Socket socket, Path statusFile) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();

        DataInputStream handshake = new DataInputStream(new ByteArrayInputStream(readFrame(in)));
        int packetId = readVarInt(handshake);
        int protocol = readVarInt(handshake);
        byte[] host = new byte[readVarInt(handshake)];
        handshake.readFully(host);
        int port = handshake.readUnsignedShort();
        int nextState = readVarInt(handshake);
        System.out.println("Handshake: id=" + packetId + " protocol=" + protocol + " host="
                + new String(host, StandardCharsets.UTF_8) + " port=" + port + " nextState=" + nextState);
        // A handshake asking for login (2) or transfer (3) just closes the connection here, where
        // a Minecraft server would go on into that phase.
        if (nextState != 1) {
            return;
        }

        // This loop answers repeated status requests and pings until the client hangs up, while a
        // vanilla server closes the connection after sending the pong and disconnects on a second
        // status request.
        while (true) {
            byte[] frame;
            try {
                frame = readFrame(in);
            } catch (EOFException e) {
                return;
            }
            DataInputStream body = new DataInputStream(new ByteArrayInputStream(frame));
            int id = readVarInt(body);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (id == 0) {
                byte[] json = Files.readAllBytes(statusFile);
                writeVarInt(reply, 0);
                writeVarInt(reply, json.length);
                reply.write(json);
            } else if (id == 1) {
                writeVarInt(reply, 1);
                reply.write(frame, frame.length - 8, 8);
            } else {
                return;
            }
            ByteArrayOutputStream framed = new ByteArrayOutputStream();
            writeVarInt(framed, reply.size());
            reply.writeTo(framed);
            out.write(framed.toByteArray());
            out.flush();
        }
    }

    private static byte[] readFrame(InputStream in) throws IOException {
        byte[] frame = new byte[readVarInt(in)];
        new DataInputStream(in).readFully(frame);
        return frame;
    }

    private static int readVarInt(InputStream in) throws IOException {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int next = in.read();
            if (next < 0) {
                throw new EOFException();
            }
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IOException("VarInt is too long");
    }

    private static void writeVarInt(OutputStream out, int value) throws IOException {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }
}
