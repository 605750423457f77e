/*
 * Gives the invite code one pair of blocking streams over two transports: a plain TCP socket, or a
 * WebSocket whose frames carry the bytes. openRelay tries the WebSocket URL first when one is
 * given and falls back to TCP after any IOException or RuntimeException. WebSocketLink turns the
 * library's frame callbacks into blocking reads: each frame's bytes go into a queue that its
 * InputStream drains, and an empty sentinel array marks end of stream. On both transports reads
 * are bounded by a timeout that starts at CONNECT_TIMEOUT_MS and can be changed, where 0 waits
 * without limit.
 */
package com.welsaro.g;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/** A duplex byte stream to the world-invite relay: a raw TCP socket, or a WebSocket bridged to one. */
public interface Relay extends Closeable {
    /**
     * Used as the connect timeout and as the starting read timeout on both transports.
     */
    int CONNECT_TIMEOUT_MS = 8000;

    InputStream input() throws IOException;

    OutputStream output() throws IOException;

    void setReadTimeout(int ms) throws IOException;

    /** WebSocket first, raw TCP as fallback. */
    static Relay openRelay(String relayUrl, String relayHost, int relayPort) throws IOException {
        // A null or empty URL skips the WebSocket attempt.
        if (relayUrl != null && !relayUrl.isEmpty()) {
            try {
                return WebSocketLink.open(URI.create(relayUrl));
            } catch (IOException | RuntimeException e) {
                // The WebSocket failure is only logged; a TCP failure propagates to the caller.
                Client.LOGGER.warn("Relay websocket {} failed ({}), trying TCP", relayUrl, e.toString());
            }
        }
        return tcp(relayHost, relayPort);
    }

    static Relay tcp(String host, int port) throws IOException {
        Socket socket = new Socket();
        socket.setTcpNoDelay(true);
        socket.setKeepAlive(true);
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        // Bounds the handshake reads; callers switch to 0 once idle periods are expected.
        socket.setSoTimeout(CONNECT_TIMEOUT_MS);
        return of(socket);
    }

    /**
     * Each method delegates to the socket, so closing the Relay closes the socket.
     */
    static Relay of(Socket socket) {
        return new Relay() {
            @Override
            public InputStream input() throws IOException {
                return socket.getInputStream();
            }

            @Override
            public OutputStream output() throws IOException {
                return socket.getOutputStream();
            }

            @Override
            public void setReadTimeout(int ms) throws IOException {
                socket.setSoTimeout(ms);
            }

            @Override
            public void close() throws IOException {
                socket.close();
            }
        };
    }

    /**
     * The relay bridged to a WebSocket: bytes become binary frames. {@link #setReadTimeout} bounds
     * how long a read may block.
     */
    final class WebSocketLink extends WebSocketClient implements Relay {
        /**
         * Compared by identity, so an empty frame from the peer, a different array, is never taken
         * for end of stream.
         */
        private static final byte[] END = new byte[0];
        /**
         * Filled from the WebSocket library's callbacks and drained by whichever thread reads
         * input().
         */
        private final LinkedBlockingQueue<byte[]> incoming = new LinkedBlockingQueue<>();
        private volatile int timeout = CONNECT_TIMEOUT_MS;
        /**
         * These are fields of the link, so every InputStream returned by input() shares them and
         * continues where the last one stopped.
         */
        private byte[] chunk;
        private int chunkPos;

        private WebSocketLink(URI uri) {
            super(uri);
            setConnectionLostTimeout(30);
        }

        public static WebSocketLink open(URI uri) throws IOException {
            WebSocketLink link = new WebSocketLink(uri);
            try {
                // A false result means the handshake didn't complete in time; the half-open link
                // is closed before failing.
                if (!link.connectBlocking(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    link.close();
                    throw new IOException("could not connect to " + uri);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag before turning the interruption into an IOException.
                Thread.currentThread().interrupt();
                throw new IOException("interrupted");
            }
            return link;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String text) {
            // Text frames are converted to UTF-8 and join the same byte stream as binary frames.
            incoming.add(text.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            incoming.add(data);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // Queues the sentinel so a blocked reader wakes and returns -1.
            incoming.add(END);
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void setReadTimeout(int ms) {
            this.timeout = ms;
        }

        @Override
        public InputStream input() {
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    // The mask keeps byte 0xFF as 255, distinct from the -1 end marker.
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
                }

                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    if (length == 0) return 0;
                    // Once the sentinel has been seen, reads return -1 without touching the queue.
                    if (chunk == END) return -1;
                    // A loop, so an empty frame is passed over instead of read as 0 bytes.
                    while (chunk == null || chunkPos >= chunk.length) {
                        try {
                            // A positive timeout bounds the wait: 20000 waits up to 20 s for the
                            // next frame; 0 or less blocks until one arrives.
                            chunk = timeout > 0
                                    ? incoming.poll(timeout, TimeUnit.MILLISECONDS)
                                    : incoming.take();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            throw new IOException("interrupted");
                        }
                        chunkPos = 0;
                        // The poll timed out; chunk stays null, so the next read polls again.
                        if (chunk == null) throw new SocketTimeoutException("relay read timed out");
                        if (chunk == END) return -1;
                    }
                    // With a 10-byte chunk, chunkPos 6 and length 100, n is 4 and the chunk is
                    // used up.
                    int n = Math.min(length, chunk.length - chunkPos);
                    System.arraycopy(chunk, chunkPos, buffer, offset, n);
                    chunkPos += n;
                    return n;
                }
            };
        }

        @Override
        public OutputStream output() {
            return new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] buffer, int offset, int length) throws IOException {
                    // Writes after the link has closed fail at once with an IOException.
                    if (!isOpen()) throw new IOException("relay closed");
                    try {
                        // Each write becomes one binary frame holding a copy of the given slice.
                        send(Arrays.copyOfRange(buffer, offset, offset + length));
                    } catch (RuntimeException e) {
                        // RuntimeExceptions from send surface as IOException, the one type the
                        // callers handle.
                        throw new IOException(e);
                    }
                }
            };
        }

        @Override
        public void close() {
            super.close();
            // Also queues the sentinel, so a reader blocked on the queue ends with -1 after a
            // local close.
            incoming.add(END);
        }
    }
}
