// Stand-in for Minecraft (not the real game): a server address parsed into host and port.
package net.minecraft.client.multiplayer.resolver;

import java.net.IDN;

/**
 * "host", "host:port", "[ipv6]", "[ipv6]:port" and a bare IPv6 literal; the port defaults to
 * 25565. Unparsable input gives server.invalid.
 */
public final class ServerAddress {
    private static final int DEFAULT_PORT = 25565;
    private static final ServerAddress INVALID = new ServerAddress("server.invalid", DEFAULT_PORT);

    private final String host;
    private final int port;

    private ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static ServerAddress parseString(String input) {
        if (input == null) return INVALID;
        String host;
        String port = null;
        if (input.startsWith("[")) {
            int close = input.indexOf(']');
            if (close < 0) return INVALID;
            host = input.substring(1, close);
            String rest = input.substring(close + 1);
            if (rest.startsWith(":")) {
                port = rest.substring(1);
            } else if (!rest.isEmpty()) {
                return INVALID;
            }
        } else {
            int colon = input.indexOf(':');
            if (colon >= 0 && input.indexOf(':', colon + 1) < 0) {
                host = input.substring(0, colon);
                port = input.substring(colon + 1);
            } else {
                host = input;
            }
        }
        if (host.isEmpty()) return INVALID;
        if (port == null || port.isEmpty()) return new ServerAddress(host, DEFAULT_PORT);
        if (!port.chars().allMatch(c -> c >= '0' && c <= '9') || port.length() > 5) return INVALID;
        int value = Integer.parseInt(port);
        return value <= 65535 ? new ServerAddress(host, value) : INVALID;
    }

    /** The host in ASCII (punycode), or "" if it cannot be converted. */
    public String getHost() {
        try {
            return IDN.toASCII(host);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public int getPort() {
        return port;
    }
}
