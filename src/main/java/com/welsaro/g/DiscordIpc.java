/*
 * Opens a non-blocking connection to the local Discord client and exchanges framed JSON with it.
 * open tries each directory and socket index in order and keeps the first that connects. send
 * encodes one frame and writes until all of it is out. poll drains whatever bytes are readable
 * into a growing buffer and cuts out every complete frame, leaving a partial one for the next
 * call. Once the peer closes, poll still returns the frames already buffered, then throws
 * EOFException.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.EOFException;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The Discord client's local IPC connection: a Unix-domain socket named
 * {@code discord-ipc-0} .. {@code discord-ipc-9} in the runtime or temp
 * directory ({@code XDG_RUNTIME_DIR}, {@code TMPDIR}, {@code TMP},
 * {@code TEMP}, then {@code /tmp}). Each frame is an 8-byte little-endian
 * header (opcode, payload length) followed by the JSON payload.
 */
public final class DiscordIpc {

    private final SocketChannel channel;
    /** Bytes read but not yet parsed into frames; kept in write mode. */
    private ByteBuffer pending = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
    /**
     * Set when a read returns -1; poll reads no further after that.
     */
    private boolean ended;

    private DiscordIpc(SocketChannel channel) {
        this.channel = channel;
    }

    /** One frame from Discord. */
    public static final class Frame {
        public final int opcode;
        public final JsonObject data;

        public Frame(int opcode, JsonObject data) {
            this.opcode = opcode;
            this.data = data;
        }
    }

    /** Unix-domain sockets; Discord on Windows listens on named pipes instead. */
    public static boolean supported() {
        return !System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    /** Connects to the first Discord socket that answers. */
    public static DiscordIpc open() throws IOException {
        String[] dirs = {System.getenv("XDG_RUNTIME_DIR"), System.getenv("TMPDIR"), System.getenv("TMP"),
                System.getenv("TEMP"), "/tmp"};
        for (String dir : dirs) {
            if (dir == null || dir.isEmpty()) continue;
            for (int i = 0; i < 10; i++) {
                Path path = Path.of(dir, "discord-ipc-" + i);
                // Missing paths are skipped without opening a channel; a socket that exists but
                // refuses the connection has its channel closed and the search moves on.
                if (!Files.exists(path)) continue;
                SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX);
                try {
                    channel.connect(UnixDomainSocketAddress.of(path));
                    // Non-blocking mode is set only after connecting, so connect itself waits for
                    // the result.
                    channel.configureBlocking(false);
                    return new DiscordIpc(channel);
                } catch (IOException e) {
                    channel.close();
                }
            }
        }
        throw new IOException("Discord is not running");
    }

    public void send(int opcode, JsonObject data) throws IOException {
        byte[] json = data.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(8 + json.length).order(ByteOrder.LITTLE_ENDIAN);
        // Header is the opcode, then the byte length of the UTF-8 payload, both little-endian;
        // flip turns the buffer around for writing out.
        frame.putInt(opcode).putInt(json.length).put(json).flip();
        // The channel is non-blocking, so a full socket buffer takes several writes.
        while (frame.hasRemaining()) {
            if (channel.write(frame) == 0) Thread.onSpinWait();
        }
    }

    /** The frames that have arrived so far, without waiting. */
    public List<Frame> poll() throws IOException {
        while (!ended) {
            // A full buffer doubles, so a frame of any size fits in the end.
            if (!pending.hasRemaining()) {
                // flip puts the old buffer in read mode so put copies just its unparsed bytes, and
                // the new buffer is left in write mode, ready for the next read.
                pending = ByteBuffer.allocate(pending.capacity() * 2).order(ByteOrder.LITTLE_ENDIAN).put(pending.flip());
            }
            int read = channel.read(pending);
            if (read < 0) ended = true;
            // Zero means nothing more is ready right now, so poll never waits for data.
            if (read <= 0) break;
        }

        List<Frame> frames = new ArrayList<>();
        pending.flip();
        while (pending.remaining() >= 8) {
            // The length is peeked with an absolute get, so the position stays at the header until
            // the whole frame has arrived.
            int length = pending.getInt(pending.position() + 4);
            if (pending.remaining() < 8 + length) break;
            int opcode = pending.getInt();
            pending.getInt();
            byte[] json = new byte[length];
            pending.get(json);
            frames.add(new Frame(opcode, JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject()));
        }
        // compact moves any partial frame to the start and returns the buffer to write mode for
        // the next read.
        pending.compact();

        // End of stream is reported only once no complete frame is left to return.
        if (frames.isEmpty() && ended) throw new EOFException("Discord closed the socket");
        return frames;
    }

    public void close() {
        try {
            channel.close();
        } catch (IOException ignored) {
        }
    }
}
