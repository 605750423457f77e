// Stand-in for the mod's backend (not the real Welsaro server): the public port, and the world-share relay behind it.
package stub.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;

/**
 * The one port the client knows. Each connection is handed on by how it starts: a WebSocket
 * upgrade goes to the socket server, any other HTTP request to {@link Web}, and a line starting
 * with '{' is a world-relay connection handled here.
 *
 * <p>Relay handshake (newline-terminated JSON, then raw bytes both ways):
 * {@code {"t":"host",token}} registers a host's control link and is answered {@code {"ok":true}};
 * {@code {"t":"guest",token}} (a world_join ticket) makes the relay send the host
 * {@code {"t":"open",id}}; the host's {@code {"t":"data",token,id}} connection is then paired with
 * the guest, who gets {@code {"ok":true}}, or {@code {"ok":false,"error"}} when refused. The same
 * handshake also works over a WebSocket at /relay, with bytes in binary frames.
 */
final class Relay {
    private static final Pattern UPGRADE = Pattern.compile("(?im)^upgrade:\\s*websocket\\s*$");

    private final Backend backend;
    private final ServerSocket door;
    private final int wsPort;
    private final int httpPort;
    private final Set<Closeable> open = ConcurrentHashMap.newKeySet();
    /** Host control links, by host token. */
    private final Map<String, End> hosts = new ConcurrentHashMap<>();
    /** Guests waiting for the host's data connection, by id. */
    private final Map<String, End> waiting = new ConcurrentHashMap<>();

    Relay(Backend backend, int port, int wsPort, int httpPort) throws IOException {
        this.backend = backend;
        this.wsPort = wsPort;
        this.httpPort = httpPort;
        door = new ServerSocket();
        door.setReuseAddress(true);
        door.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        daemon("Backend door", () -> {
            while (!door.isClosed()) {
                try {
                    Socket socket = door.accept();
                    daemon("Backend connection", () -> route(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    int port() {
        return door.getLocalPort();
    }

    void close() {
        quietly(door);
        for (Closeable c : open) quietly(c);
    }

    /** A relay end on a WebSocket opened at /relay. */
    End end(WebSocket conn) {
        return new End() {
            @Override
            void write(byte[] b, int off, int len) throws IOException {
                if (!conn.isOpen()) throw new IOException("closed");
                conn.send(Arrays.copyOfRange(b, off, off + len));
            }

            @Override
            void shut() {
                conn.close();
            }
        };
    }

    /** Ends the host's control link when it stops sharing. */
    void dropHost(String token) {
        End control = hosts.remove(token);
        if (control != null) control.close();
    }

    private void route(Socket socket) {
        open.add(socket);
        try {
            socket.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            in.mark(1);
            int first = in.read();
            if (first == '{') {
                in.reset();
                End end = new End() {
                    @Override
                    void write(byte[] b, int off, int len) throws IOException {
                        OutputStream out = socket.getOutputStream();
                        out.write(b, off, len);
                        out.flush();
                    }

                    @Override
                    void shut() {
                        quietly(socket);
                        open.remove(socket);
                    }
                };
                byte[] buffer = new byte[16384];
                int read;
                try {
                    while ((read = in.read(buffer)) != -1) end.feed(Arrays.copyOf(buffer, read));
                } finally {
                    end.close();
                }
                return;
            }
            // An HTTP request: read its head to see whether it asks for a WebSocket upgrade.
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b = first;
            int last4 = 0;
            while (b != -1 && head.size() < 65536) {
                head.write(b);
                last4 = last4 << 8 | b;
                if (last4 == 0x0D0A0D0A) break;
                b = in.read();
            }
            if (b == -1) throw new IOException("connection closed before its request");
            boolean upgrade = UPGRADE.matcher(head.toString(StandardCharsets.ISO_8859_1)).find();
            Socket inner = new Socket(InetAddress.getLoopbackAddress(), upgrade ? wsPort : httpPort);
            open.add(inner);
            inner.setTcpNoDelay(true);
            inner.getOutputStream().write(head.toByteArray());
            daemon("Backend pipe", () -> copy(quietStream(inner), socket, inner));
            copy(in, inner, socket);
        } catch (IOException e) {
            quietly(socket);
            open.remove(socket);
        }
    }

    private static InputStream quietStream(Socket socket) {
        try {
            return socket.getInputStream();
        } catch (IOException e) {
            return InputStream.nullInputStream();
        }
    }

    /** Copies until either side ends, then closes both. */
    private void copy(InputStream in, Socket to, Socket other) {
        byte[] buffer = new byte[16384];
        try {
            OutputStream out = to.getOutputStream();
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            quietly(to);
            quietly(other);
            open.remove(to);
            open.remove(other);
        }
    }

    /** One side of a relayed connection. Its first line says what it is; after that bytes pass to its peer. */
    abstract class End implements Closeable {
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();
        /** Bytes that came after the handshake line but before a peer was paired. */
        private ByteArrayOutputStream early;
        private final Object writeLock = new Object();
        private boolean greeted;
        private volatile boolean closed;
        private volatile End peer;
        private String token;
        private String role;

        abstract void write(byte[] b, int off, int len) throws IOException;

        abstract void shut();

        synchronized void feed(byte[] bytes) {
            int off = 0;
            while (!greeted && off < bytes.length) {
                byte c = bytes[off++];
                if (c == '\n') {
                    greeted = true;
                    hello(line.toString(StandardCharsets.UTF_8));
                } else if (line.size() > 4096) {
                    close();
                    return;
                } else {
                    line.write(c);
                }
            }
            if (off >= bytes.length || closed) return;
            End to = peer;
            if (to != null) {
                to.send(bytes, off, bytes.length - off);
            } else {
                if (early == null) early = new ByteArrayOutputStream();
                early.write(bytes, off, bytes.length - off);
            }
        }

        void send(byte[] b, int off, int len) {
            synchronized (writeLock) {
                try {
                    write(b, off, len);
                } catch (IOException | RuntimeException e) {
                    close();
                }
            }
        }

        void sendLine(JsonObject message) {
            byte[] bytes = (message + "\n").getBytes(StandardCharsets.UTF_8);
            send(bytes, 0, bytes.length);
        }

        private void hello(String text) {
            JsonObject m;
            try {
                m = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                refuse("Bad relay handshake.");
                return;
            }
            String t = m.has("t") ? m.get("t").getAsString() : "";
            token = m.has("token") && !m.get("token").isJsonNull() ? m.get("token").getAsString() : null;
            role = t;
            switch (t) {
                case "host" -> {
                    if (!backend.isHostToken(token)) {
                        refuse("That world isn't shared any more.");
                        return;
                    }
                    End old = hosts.put(token, this);
                    if (old != null && old != this) old.close();
                    JsonObject ok = new JsonObject();
                    ok.addProperty("ok", true);
                    sendLine(ok);
                }
                case "guest" -> {
                    String hostToken = backend.ticketHost(token);
                    End control = hostToken == null ? null : hosts.get(hostToken);
                    if (control == null) {
                        refuse(hostToken == null ? "That invite has expired." : "The host isn't connected right now.");
                        return;
                    }
                    token = hostToken;
                    String id = UUID.randomUUID().toString();
                    waiting.put(id, this);
                    JsonObject open = new JsonObject();
                    open.addProperty("t", "open");
                    open.addProperty("id", id);
                    control.sendLine(open);
                }
                case "data" -> {
                    String id = m.has("id") ? m.get("id").getAsString() : "";
                    End guest = waiting.get(id);
                    if (guest == null || token == null || !token.equals(guest.token) || !waiting.remove(id, guest)) {
                        close();
                        return;
                    }
                    pair(guest);
                }
                default -> refuse("Unknown relay role.");
            }
        }

        /** Runs on this data connection's thread: joins it to the guest, who is told to go ahead. */
        private void pair(End guest) {
            synchronized (guest) {
                peer = guest;
                guest.peer = this;
                JsonObject ok = new JsonObject();
                ok.addProperty("ok", true);
                guest.sendLine(ok);
                if (guest.early != null) {
                    byte[] early = guest.early.toByteArray();
                    guest.early = null;
                    send(early, 0, early.length);
                }
            }
        }

        private void refuse(String error) {
            JsonObject no = new JsonObject();
            no.addProperty("ok", false);
            no.addProperty("error", error);
            sendLine(no);
            close();
        }

        @Override
        public void close() {
            if (closed) return;
            closed = true;
            shut();
            if ("host".equals(role) && token != null) hosts.remove(token, this);
            waiting.values().remove(this);
            End p = peer;
            if (p != null) p.close();
        }
    }

    private static void daemon(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void quietly(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
