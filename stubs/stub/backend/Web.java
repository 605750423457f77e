// Stand-in for the mod's backend (not the real Welsaro server): its HTTP side - server list, client config, cosmetic files.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * HTTP behind the public port ({@link Relay} hands requests on):
 * <ul>
 *   <li>{@code GET /api/servers?version=<mc>}: {@code {"servers":[...]}} from servers.json, only the
 *   entries whose "versions" hold that version or "*";</li>
 *   <li>{@code GET /api/client-config}: client-config.json, the settings class b reads;</li>
 *   <li>{@code GET /cosmetics/...}: the catalogue's textures and models - the cape image drawn at
 *   start-up, the rest from the resources.</li>
 * </ul>
 * Data files are classpath resources under /stub/backend/.
 */
final class Web {
    /** The cape texture the catalogue names; drawn here rather than kept as a file. */
    static final String CAPE = "/cosmetics/cape_stripe.png";

    private final HttpServer server;
    private final JsonArray servers;
    private final byte[] cape;
    /** Requests answered, by path. */
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();

    Web(Backend backend) throws IOException {
        servers = JsonParser.parseString(new String(resource("servers.json"), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("servers");
        cape = drawCape();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "Backend HTTP");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", exchange -> {
            try {
                serve(exchange);
            } catch (RuntimeException e) {
                backend.log("err", "[http] " + exchange.getRequestURI() + ": " + e);
                reply(exchange, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    /** How many requests for this path were answered. */
    int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.merge(path, 1, Integer::sum);
        if (!"GET".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "text/plain", new byte[0]);
        } else if (path.equals("/api/servers")) {
            String version = query(exchange, "version");
            JsonArray out = new JsonArray();
            for (JsonElement e : servers) {
                JsonObject entry = e.getAsJsonObject().deepCopy();
                JsonArray versions = entry.has("versions") ? entry.remove("versions").getAsJsonArray() : null;
                if (versions == null || versions.contains(new JsonPrimitive("*"))
                        || (version != null && versions.contains(new JsonPrimitive(version)))) out.add(entry);
            }
            JsonObject body = new JsonObject();
            body.add("servers", out);
            reply(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api/client-config")) {
            reply(exchange, 200, "application/json", resource("client-config.json"));
        } else if (path.equals(CAPE)) {
            reply(exchange, 200, "image/png", cape);
        } else if (path.startsWith("/cosmetics/") && !path.contains("..") && resource(path.substring(1)) != null) {
            reply(exchange, 200, path.endsWith(".png") ? "image/png" : "text/plain", resource(path.substring(1)));
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The catalogue name of a server the player is on, matched by host, or null. */
    String serverName(String address) {
        String host = host(address);
        for (JsonElement e : servers) {
            JsonObject entry = e.getAsJsonObject();
            if (host.equals(host(entry.get("address").getAsString()))) return entry.get("name").getAsString();
        }
        return null;
    }

    private static String host(String address) {
        String host = address.trim().toLowerCase(Locale.ROOT);
        int colon = host.lastIndexOf(':');
        return colon > 0 && host.indexOf(':') == colon ? host.substring(0, colon) : host;
    }

    private static String query(HttpExchange exchange, String key) {
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return null;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A data file under /stub/backend/, or null when there is none. */
    static byte[] resource(String name) {
        try (InputStream in = Web.class.getResourceAsStream("/stub/backend/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A 64x32 cape texture: blue with a white stripe down the back. */
    private static byte[] drawCape() throws IOException {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 17; y++) {
            for (int x = 0; x < 22; x++) {
                // The two big faces are x 1..10 and 12..21 (y 1..16); a stripe runs down the middle of each.
                boolean stripe = y >= 1 && (x == 5 || x == 6 || x == 16 || x == 17);
                image.setRGB(x, y, stripe ? 0xFFFFFFFF : 0xFF2F5FD0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
