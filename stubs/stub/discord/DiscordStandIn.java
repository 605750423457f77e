// Stand-in for the Discord desktop client's local IPC socket (handshake, ping, SET_ACTIVITY), for runs and tests.
package stub.discord;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Listens on {@code <dir>/discord-ipc-0} like the Discord client: answers the handshake (opcode 0) with READY,
 * pings (3) with pongs (4), and keeps the activity of the last SET_ACTIVITY. As Discord does, the activity is
 * cleared when the connection that set it closes.
 */
public final class DiscordStandIn implements AutoCloseable {

    private final Path socket;
    private final ServerSocketChannel server;
    private volatile JsonObject activity;

    public DiscordStandIn(Path dir) throws IOException {
        Files.createDirectories(dir);
        socket = dir.resolve("discord-ipc-0");
        // A socket file nobody answers on is left over from an earlier run; a live one is Discord's own.
        boolean live;
        try (SocketChannel probe = SocketChannel.open(UnixDomainSocketAddress.of(socket))) {
            live = true;
        } catch (IOException stale) {
            live = false;
        }
        // Only discord-ipc-0 is tried, and a live socket there is an error, whereas the Discord
        // client moves on to discord-ipc-1 and up through 9 when the first is taken.
        if (live) throw new IOException(socket + " is taken (is Discord running?)");
        Files.deleteIfExists(socket);
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(socket));
        Thread accept = new Thread(this::accept, "Discord stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /** The activity of the last SET_ACTIVITY, or null when none is set. */
    public JsonObject activity() {
        return activity;
    }

    private void accept() {
        while (server.isOpen()) {
            try {
                SocketChannel client = server.accept();
                Thread t = new Thread(() -> serve(client), "Discord stand-in client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(SocketChannel client) {
        boolean ready = false;
        boolean setter = false;
        try (client) {
            while (true) {
                ByteBuffer header = read(client, 8);
                int opcode = header.getInt();
                JsonObject data = JsonParser.parseString(
                        StandardCharsets.UTF_8.decode(read(client, header.getInt())).toString()).getAsJsonObject();
                if (opcode == 0) {
                    if (!data.has("client_id") || data.get("client_id").getAsString().isEmpty()) {
                        JsonObject error = new JsonObject();
                        error.addProperty("code", 4000);
                        error.addProperty("message", "Invalid Client ID");
                        write(client, 2, error);
                        return;
                    }
                    ready = true;
                    JsonObject user = new JsonObject();
                    // The READY user is always this fixed id and name, whereas Discord sends the
                    // account that is signed in to the client.
                    user.addProperty("id", "0");
                    user.addProperty("username", "stand-in");
                    JsonObject readyData = new JsonObject();
                    readyData.addProperty("v", 1);
                    readyData.add("user", user);
                    write(client, 1, dispatch("DISPATCH", "READY", readyData, JsonNull.INSTANCE));
                } else if (opcode == 1 && ready) {
                    String cmd = data.has("cmd") ? data.get("cmd").getAsString() : "";
                    JsonObject args = data.has("args") ? data.getAsJsonObject("args") : new JsonObject();
                    if ("SET_ACTIVITY".equals(cmd)) {
                        JsonElement set = args.get("activity");
                        activity = set != null && set.isJsonObject() ? set.getAsJsonObject() : null;
                        setter = true;
                        System.out.println("[discord stand-in] activity: " + activity);
                    }
                    // Every command, not only SET_ACTIVITY, is answered with the stored activity
                    // (or null) as its data; Discord instead carries out the command or answers an
                    // unknown one with an ERROR event.
                    write(client, 1, dispatch(cmd, null, activity == null ? JsonNull.INSTANCE : activity,
                            data.has("nonce") ? data.get("nonce") : JsonNull.INSTANCE));
                } else if (opcode == 3) {
                    write(client, 4, data);
                } else if (opcode == 2) {
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            // The client went away.
        } finally {
            if (setter) {
                activity = null;
                System.out.println("[discord stand-in] activity cleared");
            }
        }
    }

    private static JsonObject dispatch(String cmd, String evt, JsonElement data, JsonElement nonce) {
        JsonObject out = new JsonObject();
        out.addProperty("cmd", cmd);
        out.add("data", data);
        if (evt == null) out.add("evt", JsonNull.INSTANCE); else out.addProperty("evt", evt);
        out.add("nonce", nonce);
        return out;
    }

    private static ByteBuffer read(SocketChannel client, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            if (client.read(buffer) < 0) throw new IOException("closed");
        }
        return buffer.flip();
    }

    private static void write(SocketChannel client, int opcode, JsonObject data) throws IOException {
        byte[] json = data.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(8 + json.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(opcode).putInt(json.length).put(json).flip();
        while (frame.hasRemaining()) client.write(frame);
    }

    @Override
    public void close() throws IOException {
        server.close();
        Files.deleteIfExists(socket);
    }

    /** Runs the stand-in on the given directory (default: XDG_RUNTIME_DIR) and prints each activity it receives. */
    public static void main(String[] args) throws Exception {
        String dir = args.length > 0 ? args[0] : System.getenv("XDG_RUNTIME_DIR");
        if (dir == null) dir = System.getProperty("java.io.tmpdir");
        try (DiscordStandIn standIn = new DiscordStandIn(Path.of(dir))) {
            System.out.println("[discord stand-in] listening on " + standIn.socket);
            Thread.currentThread().join();
        }
    }
}
