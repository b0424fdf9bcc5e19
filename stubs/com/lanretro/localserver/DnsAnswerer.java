package com.lanretro.localserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A local DNS answerer on 127.0.0.1 (UDP) for the DNS resolver in netutil.dns, so no run or test
 * asks a public DNS server: A queries for the names it holds are answered with their IPv4 address
 * (name compressed as a pointer to the question), other names get NXDOMAIN.
 */
public final class DnsAnswerer implements AutoCloseable {
    private final DatagramSocket socket;
    private final Map<String, byte[]> hosts = new ConcurrentHashMap<>();
    private final Thread thread;

    public DnsAnswerer(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        thread = new Thread(this::serve, "local-dns");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Answers the name with the IPv4 address from now on. */
    public void add(String host, String ipv4) throws IOException {
        hosts.put(host.toLowerCase(), InetAddress.getByName(ipv4).getAddress());
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                byte[] reply = answer(buffer, packet.getLength());
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (SocketException closed) {
                return;
            } catch (IOException | RuntimeException ignored) {
                // a malformed query is dropped
            }
        }
    }

    private byte[] answer(byte[] query, int length) {
        if (length < 17) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        int pos = 12;
        while (query[pos] != 0) {
            int label = query[pos] & 0xff;
            if (name.length() > 0) {
                name.append('.');
            }
            name.append(new String(query, pos + 1, label, java.nio.charset.StandardCharsets.US_ASCII));
            pos += label + 1;
        }
        int questionEnd = pos + 5; // zero byte, type, class
        int type = ((query[pos + 1] & 0xff) << 8) | (query[pos + 2] & 0xff);
        // Only type 1 (A) is looked up, and the question class is never checked; a held name asked
        // for another type gets NXDOMAIN here, where a standard DNS server answers NOERROR with no
        // records.
        byte[] address = type == 1 ? hosts.get(name.toString().toLowerCase()) : null;
        ByteBuffer out = ByteBuffer.allocate(questionEnd + 16);
        out.put(query, 0, 2); // id
        // The flags are fixed, so RD is always set rather than copied from the query as standard
        // DNS does.
        out.putShort((short) (address != null ? 0x8180 : 0x8183)); // response, recursion; NXDOMAIN when unknown
        out.putShort((short) 1);
        out.putShort((short) (address != null ? 1 : 0));
        out.putShort((short) 0);
        out.putShort((short) 0);
        out.put(query, 12, questionEnd - 12);
        if (address != null) {
            out.putShort((short) 0xC00C);
            out.putShort((short) 1);
            out.putShort((short) 1);
            out.putInt(60);
            out.putShort((short) 4);
            out.put(address);
        }
        byte[] reply = new byte[out.position()];
        out.flip();
        out.get(reply);
        return reply;
    }

    @Override
    public void close() {
        socket.close();
    }
}
