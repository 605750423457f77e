/*
 * Holds the build version and the server settings, reading two JVM system properties once through
 * setting() when the class initialises. httpBase() derives the HTTP origin from SERVER_URL, and
 * website() and resolve() build on it, so every web link follows the -Dwelsaro.server value the
 * run started with.
 */
package com.welsaro.g;

/**
 * Build constants and the Welsaro server's endpoints. The server address and the Imgur client id
 * are settings: the JVM properties {@code welsaro.server} and {@code welsaro.imgurClientId}
 * (an empty property counts as unset).
 */
public final class Constants {

    public static final String VERSION = "0.1.21";
    /** The backend's WebSocket address; a run points it elsewhere with -Dwelsaro.server=ws://host:port. */
    public static final String SERVER_URL = setting("welsaro.server", "ws://localhost:8080");
    /** Imgur's app client id for screenshot uploads. Empty means this build has none. */
    public static final String IMGUR_CLIENT_ID = setting("welsaro.imgurClientId", "");

    private Constants() {
    }

    /** The page the "Get Welsaro" button links to: the server's own site. */
    public static String website() {
        return httpBase();
    }

    /**
     * The HTTP side of SERVER_URL: same host and port, ws becomes http and wss becomes https, and
     * any path is dropped. ws://localhost:8080/socket gives http://localhost:8080.
     */
    public static String httpBase() {
        String url = SERVER_URL;
        // With no scheme, the whole string is kept as host and port before the slash cut.
        int scheme = url.indexOf("://");
        String rest = scheme < 0 ? url : url.substring(scheme + 3);
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            rest = rest.substring(0, slash);
        }
        return (url.startsWith("wss://") ? "https://" : "http://") + rest;
    }

    /** A full URL is kept as it is; a relative path is taken from the server. */
    public static String resolve(String path) {
        if (path.contains("://")) {
            return path;
        }
        return httpBase() + (path.startsWith("/") ? "" : "/") + path;
    }

    private static String setting(String key, String def) {
        String value = System.getProperty(key);
        return value == null || value.isEmpty() ? def : value;
    }
}
