/*
 * Checks RemoteConfig's fetch, defaults and cache against a local HTTP server. The server's one
 * handler counts requests and answers a fixed config with a status the test can change. The
 * address must be set before Constants first computes it, so serve() sets the property and then
 * fails at once if httpBase already points elsewhere. The test reads the parsed values, shows that
 * refreshIfStale skips a fresh cache, and shows that a failed refresh still makes a request but
 * keeps the earlier values.
 */
package com.welsaro.g;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The server's client config as b fetches and caches it. */
class RemoteConfigTest {

    /**
     * The count is atomic because the handler runs on the server's threads; status is volatile so
     * the handler sees the test's switch to 500.
     */
    private static final AtomicInteger REQUESTS = new AtomicInteger();
    private static volatile int status = 200;
    private static HttpServer server;

    @BeforeAll
    static void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/client-config", exchange -> {
            REQUESTS.incrementAndGet();
            // The same body goes out with every status, 500 included, with its byte count as the
            // length.
            byte[] body = ("{\"discordAppId\":\"42\",\"spotifyClientId\":\"\","
                    + "\"whatsNew\":{\"enabled\":true,\"lines\":[\"Faster menus\"]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Given the ws URL built from this base, httpBase is expected to return http on the same
        // host and port.
        String base = "127.0.0.1:" + server.getAddress().getPort();
        // The setting is read once, when a is first used in this JVM.
        System.setProperty("welsaro.server", "ws://" + base);
        assertEquals("http://" + base, Constants.httpBase(), "another test set the server address first");
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void theFetchedConfigIsCachedAndAFailureKeepsIt() {
        RemoteConfig.refresh();
        assertEquals("42", RemoteConfig.getDiscordAppId());
        assertEquals("welsaro", RemoteConfig.getDiscordImage()); // missing: the default
        assertEquals(null, RemoteConfig.getSpotifyClientId()); // empty: not set up
        assertEquals("What's new", RemoteConfig.getWhatsNewTitle());
        assertEquals(List.of("Faster menus"), RemoteConfig.getWhatsNewLines());

        // The count after the first fetch is the baseline for the next two checks.
        int fetched = REQUESTS.get();
        RemoteConfig.refreshIfStale();
        assertEquals(fetched, REQUESTS.get()); // still fresh: not asked again

        status = 500;
        // The 500 is still requested, one more than before, but the cached values are kept.
        RemoteConfig.refresh();
        assertEquals(fetched + 1, REQUESTS.get());
        assertEquals("42", RemoteConfig.getDiscordAppId());
        assertEquals(true, RemoteConfig.isWhatsNewEnabled());
    }
}
