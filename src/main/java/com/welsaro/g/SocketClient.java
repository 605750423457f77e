/*
 * Thin WebSocket client that forwards open, text, binary, close and error events to SocketManager,
 * passing itself so the manager can drop events from a connection it has already replaced. The
 * given headers go out with the opening handshake.
 */
package com.welsaro.g;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class SocketClient extends WebSocketClient {
    private final SocketManager manager;

    public SocketClient(URI uri, Map<String, String> headers, SocketManager manager) {
        super(uri, headers);
        this.manager = manager;
        // Turns on the library's lost-connection check with a 30-second interval, so a silently
        // dead link ends in onClose and therefore a reconnect.
        setConnectionLostTimeout(30);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        manager.onOpen(this);
    }

    @Override
    public void onMessage(String message) {
        manager.onMessage(this, message);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        manager.onBinary(this, bytes);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        manager.onClose(this, code, reason);
    }

    @Override
    public void onError(Exception ex) {
        manager.onError(ex);
    }
}
