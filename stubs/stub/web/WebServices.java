// Stand-in for the outside HTTPS services the mod calls (Microsoft/Xbox/Minecraft sign-in, Mojang session server, Spotify, Imgur, mc-heads), served locally.
package stub.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTPS server on 127.0.0.1:443 answering for every host in {@link #HOSTS}. The mod keeps its
 * addresses; a client JVM reaches this server through settings only (see {@link #jvmFlags}):
 * a hosts file naming these hosts, localhost and the machine's own name as 127.0.0.1, and a trust
 * store holding this server's certificate. {@link #setup} writes both to the folder given by {@code -Dstub.web.dir}
 * (default {@code target/stub-web}); the key is made once with keytool and reused after.
 * {@code <dir>/bin} holds an xdg-open stand-in for runs that put it first on PATH.
 */
public final class WebServices {

    /** Every host the mod calls over HTTPS. */
    public static final String[] HOSTS = {
            "login.live.com", "www.microsoft.com", "user.auth.xboxlive.com", "xsts.auth.xboxlive.com",
            "api.minecraftservices.com", "textures.minecraft.net", "sessionserver.mojang.com",
            "accounts.spotify.com", "api.spotify.com", "i.scdn.co", "api.imgur.com", "i.imgur.com", "mc-heads.net"};
    public static final int PORT = 443;
    public static final String PASSWORD = "changeit";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final File dir;
    private final MinecraftServices minecraft = new MinecraftServices();
    private final SpotifyService spotify = new SpotifyService();
    private final ImageServices images = new ImageServices(minecraft);
    private HttpsServer server;
    private ExecutorService executor;

    public WebServices() {
        this(new File(System.getProperty("stub.web.dir", "target/stub-web")));
    }

    public WebServices(File dir) {
        this.dir = dir;
    }

    /**
     * Runs the stand-in until killed: {@code stub.web.WebServices [dir]}. With {@code --setup [dir]}
     * it only writes the hosts file and the trust store (the build's step before the tests).
     */
    public static void main(String[] args) throws Exception {
        boolean setupOnly = args.length > 0 && args[0].equals("--setup");
        int at = setupOnly ? 1 : 0;
        WebServices services = args.length > at ? new WebServices(new File(args[at])) : new WebServices();
        if (setupOnly) {
            services.setup();
            System.out.println(services.jvmFlags());
            return;
        }
        services.start();
        System.out.println("Outside web services on https://127.0.0.1:" + PORT + " - start the client JVM with:");
        System.out.println(services.jvmFlags());
        Thread.currentThread().join();
    }

    /** The JVM settings a client needs to reach this server. */
    public String jvmFlags() {
        return "-Djdk.net.hosts.file=" + new File(dir, "hosts").getAbsolutePath()
                + " -Djavax.net.ssl.trustStore=" + new File(dir, "truststore.p12").getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD;
    }

    /**
     * Writes the hosts file and, unless they are already there for the same hosts, the server key
     * (keytool, with a SAN for every host) and a trust store holding its certificate.
     */
    public void setup() throws Exception {
        dir.mkdirs();
        // The machine's own name too: with this file as the only resolver, the JVM looks it up.
        String hosts = "127.0.0.1 localhost " + hostName() + " " + String.join(" ", HOSTS) + "\n";
        File hostsFile = new File(dir, "hosts");
        File keys = new File(dir, "server.p12");
        File trust = new File(dir, "truststore.p12");
        // Stand-in for the desktop's URL opener (Browser runs xdg-open when AWT is headless): with
        // <dir>/bin first on PATH, what the client opens is written down for opened().
        File opener = new File(dir, "bin/xdg-open");
        opener.getParentFile().mkdirs();
        // The script appends only its first argument to opened.txt and opens nothing, whereas
        // xdg-open hands the address to the desktop's default application.
        Files.writeString(opener.toPath(), "#!/bin/sh\n# Stand-in for xdg-open: records the address for WebServices.opened().\nprintf '%s\\n' \"$1\" >> '"
                + new File(dir, "opened.txt").getAbsolutePath() + "'\n");
        opener.setExecutable(true);
        new File(dir, "opened.txt").delete();
        if (hostsFile.isFile() && hosts.equals(Files.readString(hostsFile.toPath())) && keys.isFile() && trust.isFile()) {
            return;
        }
        keys.delete();
        String san = "SAN=" + Arrays.stream(HOSTS).map(h -> "dns:" + h).collect(Collectors.joining(","))
                + ",dns:localhost,ip:127.0.0.1";
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "web", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stub.web", "-ext", san, "-keystore", keys.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed to make " + keys);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("web", keyStore(keys).getCertificate("web"));
        try (OutputStream out = new FileOutputStream(trust)) {
            store.store(out, PASSWORD.toCharArray());
        }
        // Written last, so a run that stopped halfway makes everything again.
        Files.writeString(hostsFile.toPath(), hosts);
    }

    /** The machine's own name; when it can't be looked up, the JDK's refusal starts with it. */
    private static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return e.getMessage().split(":")[0];
        }
    }

    public synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        setup();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(new File(dir, "server.p12")), PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-web");
            t.setDaemon(true);
            return t;
        });
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // --- for tests -------------------------------------------------------------------

    /** Signs in the device code as the person named (a default name when null), like visiting www.microsoft.com/link. */
    public boolean approveDeviceCode(String userCode, String name) {
        return minecraft.approve(userCode, name);
    }

    /** A valid Minecraft access token for the named profile, as if it had signed in. */
    public String issueToken(String name) {
        return minecraft.issueToken(name);
    }

    /** The named account buys Minecraft: Java Edition, so it gets a profile (no account owns it until then). */
    public void grantJavaEdition(String name) {
        minecraft.grantJavaEdition(name);
    }

    /** The named Microsoft account has no Xbox profile: XSTS refuses it with XErr 2148916233. */
    public void withoutXboxProfile(String name) {
        minecraft.withoutXboxProfile(name);
    }

    public List<MinecraftServices.Join> joins() {
        return minecraft.joins();
    }

    /** The PNG the named profile wears now (the generated default until a skin is uploaded). */
    public byte[] skin(String name) {
        return minecraft.skin(name);
    }

    /** Makes the Spotify account a Premium one (it is a free one until then: player commands answer 403). */
    public void setPremium(boolean value) {
        spotify.setPremium(value);
    }

    /** What the Spotify player reports as currently playing (the API's JSON). */
    public JsonObject currentlyPlaying() {
        return spotify.currentlyPlaying();
    }

    /** The addresses the client asked the desktop to open (through the xdg-open stand-in), oldest first. */
    public List<String> opened() throws IOException {
        File file = new File(dir, "opened.txt");
        return file.isFile() ? Files.readAllLines(file.toPath()) : List.of();
    }

    public List<ImageServices.Upload> uploads() {
        return images.uploads();
    }

    /**
     * Opens a page as a browser does, following redirects (also from https to the loopback http
     * callback), and returns the last page's text.
     */
    public static String browse(String url) throws IOException {
        // Unlike a browser, this makes GET requests only, gives up after five redirects, keeps no
        // cookies, runs no scripts and submits no forms. A page that depends on any of these ends
        // differently here.
        for (int hop = 0; hop < 5; hop++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (status / 100 == 3 && location != null) {
                url = new URL(new URL(url), location).toString();
                connection.disconnect();
                continue;
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return "";
            }
            try (in) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        throw new IOException("Too many redirects");
    }

    // --- serving ---------------------------------------------------------------------

    private void dispatch(HttpExchange exchange) {
        try {
            Call call = new Call(exchange);
            try {
                if (!minecraft.handle(call) && !spotify.handle(call) && !images.handle(call)) {
                    // Any request no service claims gets this same JSON 404 whatever the host,
                    // rather than the error page or body each real service would send.
                    call.json(404, obj("error", "Not Found", "path", call.path));
                }
            } catch (Exception e) {
                call.json(500, obj("error", e.toString()));
            }
        } catch (IOException ignored) {
            // The client went away.
        } finally {
            exchange.close();
        }
    }

    private static KeyStore keyStore(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    /** One request, read in full, and its answer. */
    static final class Call {
        private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
        final HttpExchange exchange;
        final String method;
        final String host;
        final String path;
        final Map<String, String> query;
        final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            String host = exchange.getRequestHeaders().getFirst("Host");
            this.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            this.path = exchange.getRequestURI().getPath();
            this.query = decode(exchange.getRequestURI().getRawQuery());
            this.body = exchange.getRequestBody().readAllBytes();
        }

        boolean is(String method, String path) {
            return this.method.equals(method) && this.path.equals(path);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String bearer() {
            String auth = header("Authorization");
            return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        }

        Map<String, String> form() {
            return decode(new String(body, StandardCharsets.UTF_8));
        }

        JsonObject json() {
            try {
                JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            } catch (Exception e) {
                return new JsonObject();
            }
        }

        /** The parts of a multipart/form-data body by name; empty for any other body. */
        Map<String, byte[]> multipart() {
            Map<String, byte[]> parts = new HashMap<>();
            String type = header("Content-Type");
            int at = type == null || !type.startsWith("multipart/") ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                return parts;
            }
            byte[] delimiter = ("\r\n--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            byte[] data = new byte[body.length + 2];
            data[0] = '\r';
            data[1] = '\n';
            System.arraycopy(body, 0, data, 2, body.length);
            int start = indexOf(data, delimiter, 0);
            while (start >= 0) {
                int head = start + delimiter.length;
                int content = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
                int next = content < 0 ? -1 : indexOf(data, delimiter, content);
                if (next < 0) {
                    break;
                }
                Matcher name = PART_NAME.matcher(new String(data, head, content - head, StandardCharsets.UTF_8));
                if (name.find()) {
                    parts.put(name.group(1), Arrays.copyOfRange(data, content + 4, next));
                }
                start = next;
            }
            return parts;
        }

        void send(int status, String type, byte[] data) throws IOException {
            if (type != null) {
                exchange.getResponseHeaders().set("Content-Type", type);
            }
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        }

        void json(int status, JsonElement json) throws IOException {
            send(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        void html(int status, String text) throws IOException {
            send(status, "text/html; charset=utf-8", ("<!doctype html><meta charset=utf-8><p>" + text)
                    .getBytes(StandardCharsets.UTF_8));
        }

        void empty(int status) throws IOException {
            send(status, null, new byte[0]);
        }

        void redirect(String location) throws IOException {
            exchange.getResponseHeaders().set("Location", location);
            empty(302);
        }

        private static Map<String, String> decode(String raw) {
            Map<String, String> out = new HashMap<>();
            if (raw == null || raw.isEmpty()) {
                return out;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return out;
        }

        private static int indexOf(byte[] data, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (data[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    // --- shared helpers ----------------------------------------------------------------

    /** A JSON object from name/value pairs; values may be JSON, numbers, booleans, null or text. */
    static JsonObject obj(Object... pairs) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            out.add((String) pairs[i], v instanceof JsonElement e ? e : v instanceof Number n ? new JsonPrimitive(n)
                    : v instanceof Boolean b ? new JsonPrimitive(b) : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return out;
    }

    static JsonArray arr(JsonElement... items) {
        JsonArray out = new JsonArray();
        for (JsonElement item : items) {
            out.add(item);
        }
        return out;
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    /** A fresh unguessable token. */
    static String token() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** Random text from the given letters. */
    static String code(String letters, int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            out.append(letters.charAt(RANDOM.nextInt(letters.length())));
        }
        return out.toString();
    }

    static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
