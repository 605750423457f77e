/*
 * Keeps the client-side model of a remote console: a capped, ordered list of display lines, a list
 * of recent commands, and the server log subscription. User actions (open, close, run, clear) and
 * server callbacks (onLog, onResult, onAuthenticated, onDisconnected) append or drop lines and
 * bump a version counter, so a view can compare it to know when to redraw. The sequence number
 * from the last log batch goes out with each console_open, so a resubscribe asks only for newer
 * lines. Sending needs an authenticated socket; without one, open and run add a notice line
 * instead.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** State of the remote console screen: lines, command history and the log subscription. */
public final class Console {
    /**
     * Upper bound on stored lines; trim drops the oldest lines beyond it.
     */
    public static final int MAX_LINES = 1500;

    public enum Kind { LOG, LOG_ERROR, COMMAND, OUTPUT, OUTPUT_ERROR, INFO }

    /**
     * Only log lines from onLog carry a formatted time; command, output and info lines pass null.
     */
    public static final class Line {
        public final Kind kind;
        public final String time;
        public final String text;

        public Line(Kind kind, String time, String text) {
            this.kind = kind;
            this.time = time;
            this.text = text;
        }

        public boolean isLog() {
            return kind == Kind.LOG || kind == Kind.LOG_ERROR;
        }
    }

    private final List<Line> lines = new ArrayList<>();
    /**
     * Newest first, without duplicates, and at most 50 entries (see run).
     */
    private final List<String> history = new ArrayList<>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Last sequence number the server reported; sent as "after" on subscribe, and it starts at 0.
     */
    private long seq;
    private boolean allowed;
    private boolean open;
    /**
     * Incremented on every change to lines or showLog.
     */
    private int version;

    /** Whether log lines are shown. */
    private boolean showLog = true;

    public Console() {
        lines.add(new Line(Kind.INFO, null, "Type a command, e.g. \"help\", \"online\" or \"ban <player> 7d <reason>\"."));
    }

    public boolean isAllowed() {
        return allowed;
    }

    /**
     * A subscription is sent only when access is granted and the console is also open, which
     * covers a console opened before access was known.
     */
    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
        // Subscribe once access is granted while the console is open.
        if (allowed && open) subscribe();
    }

    public List<Line> getLines() {
        return Collections.unmodifiableList(lines);
    }

    public List<String> getHistory() {
        return history;
    }

    public int getVersion() {
        return version;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public void setShowLog(boolean showLog) {
        this.showLog = showLog;
        // The set of lines doesn't change, but what a view filters does, so the version still
        // moves.
        version++;
    }

    public void clear() {
        lines.clear();
        version++;
    }

    /** Subscribes to the console, asking for the lines after {@code seq}. */
    public void open() {
        // Marked open even when not connected, so a later setAllowed(true) subscribes.
        open = true;
        if (!socket().isAuthenticated()) {
            add(new Line(Kind.INFO, null, "Not connected to Welsaro - lines will appear once it reconnects."));
            return;
        }
        subscribe();
    }

    public void close() {
        open = false;
        // The open flag drops regardless, so later access grants won't subscribe; the server is
        // told only over an authenticated socket.
        if (socket().isAuthenticated()) socket().send("console_close", new JsonObject());
    }

    private void subscribe() {
        JsonObject payload = new JsonObject();
        payload.addProperty("after", seq);
        socket().send("console_open", payload);
    }

    /** Records a command in the history and sends it. */
    public void run(String command) {
        String input = command.trim();
        if (input.isEmpty()) return;
        // Moves a repeated command to the front: history [a, b, c] and run "b" gives [b, a, c].
        history.remove(input);
        history.add(0, input);
        if (history.size() > 50) history.remove(history.size() - 1);

        // The command is echoed even when it can't be sent, so the error line that follows has
        // context.
        add(new Line(Kind.COMMAND, null, "> " + input));
        if (!socket().isAuthenticated()) {
            add(new Line(Kind.OUTPUT_ERROR, null, "Not connected to Welsaro."));
            return;
        }
        socket().send(new CommandPacket(input, true));
    }

    public void onLog(JsonObject data) {
        // A denied reply revokes access and skips the rest of the message, including seq.
        if (data.has("denied") && data.get("denied").getAsBoolean()) {
            allowed = false;
            add(new Line(Kind.OUTPUT_ERROR, null, data.has("message") ? data.get("message").getAsString() : "No access."));
            return;
        }
        if (data.has("reset") && data.get("reset").getAsBoolean()) {
            // A reset drops only log lines; commands, outputs and info stay.
            lines.removeIf(Line::isLog);
        }
        if (data.has("lines") && data.get("lines").isJsonArray()) {
            for (JsonElement element : data.getAsJsonArray("lines")) {
                JsonObject line = element.getAsJsonObject();
                // Lines without "at" are stamped with the current time.
                String time = timeFormat.format(new Date(line.has("at") ? line.get("at").getAsLong() : System.currentTimeMillis()));
                boolean err = line.has("kind") && "err".equals(line.get("kind").getAsString());
                lines.add(new Line(err ? Kind.LOG_ERROR : Kind.LOG, time, line.has("text") ? line.get("text").getAsString() : ""));
            }
        }
        if (data.has("seq")) seq = data.get("seq").getAsLong();
        // Lines are added directly rather than through add, so the batch is trimmed and versioned
        // once.
        trim();
        version++;
    }

    public void onResult(boolean ok, String output) {
        add(new Line(ok ? Kind.OUTPUT : Kind.OUTPUT_ERROR, null, output.isEmpty() ? "(no output)" : output));
    }

    public void onAuthenticated(boolean isAllowed) {
        setAllowed(isAllowed);
    }

    /**
     * Only access is revoked; open stays set, so onAuthenticated(true) after reconnecting
     * resubscribes.
     */
    public void onDisconnected() {
        allowed = false;
    }

    private void add(Line line) {
        lines.add(line);
        trim();
        version++;
    }

    private void trim() {
        // With 1502 lines, subList(0, 2).clear() removes the two oldest in one step.
        if (lines.size() > MAX_LINES) lines.subList(0, lines.size() - MAX_LINES).clear();
    }

    private static SocketManager socket() {
        return Client.INSTANCE.getSocketManager();
    }
}
