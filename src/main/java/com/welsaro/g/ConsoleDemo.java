/*
 * Fills the console with a replay of fixed sample lines, timestamped relative to the current time.
 * It then puts one command at the top of the history and reports a canned output for it. It builds
 * the same JSON shape Console.onLog takes for live output, so the console screen renders the
 * sample exactly like real data.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Fills the console with canned lines shaped like live server output, plus one command and its result. No command is
 * executed and nothing is sent anywhere.
 */
public final class ConsoleDemo {
    // {kind, text} pairs, oldest first.
    private static final String[][] LINES = {
            {"out", "Welsaro server listening on port 8080 (ws:// and http://)"},
            {"out", "  storage:              MongoDB (welsaro)"},
            {"out", "  3D cosmetics, emotes: 7, 5"},
            {"out", "[connect] 203.0.113.7 (Welsaro/0.1.21)"},
            {"out", "[auth] jeb_ (853c80ef-3c37-49fd-aa49-938b674adae6) via client v0.1.21"},
            {"out", "[auth] Notch (069a79f4-44e9-4726-a5be-fca90e38aaf5) via launcher v0.1.21"},
            {"err", "[servers] minemen (na.minemen.club) did not answer: getaddrinfo ENOTFOUND na.minemen.club"},
            {"out", "[cosmetics] Alice uploaded hat \"Crown\" (hat_crown)"},
            {"out", "[panel] Alice: broadcast Welsaro restarts in 5 minutes for an update -> ok"}};

    private ConsoleDemo() {
    }

    /**
     * Sends the canned lines as one replay flagged reset, then files one command in history and
     * reports its result.
     */
    public static void populate() {
        Console c = Client.INSTANCE.getConsoleManager();
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < LINES.length; i++) {
            JsonObject e = new JsonObject();
            // seq counts from 1 in the order the lines are listed.
            e.addProperty("seq", i + 1);
            // Lines are spaced 7 s apart, ending 7 s before now. With 9 lines the first is stamped
            // 63 000 ms back and the last 7 000 ms back.
            e.addProperty("at", now - (LINES.length - i) * 7000L);
            // The kind strings are passed through as written; "err" marks the error line.
            e.addProperty("kind", LINES[i][0]);
            e.addProperty("text", LINES[i][1]);
            out.add(e);
        }
        JsonObject replayed = new JsonObject();
        replayed.add("lines", out);
        // Equals the seq of the last line sent, 9.
        replayed.addProperty("seq", LINES.length);
        replayed.addProperty("reset", true);
        c.onLog(replayed);
        // Index 0 is what Up recalls first in the console screen, so the canned command goes
        // there.
        c.getHistory().add(0, "online");
        // Reported as a successful result, so the text shows as normal output rather than an
        // error.
        c.onResult(true, "2 online:\n  jeb_            ingame (mc.hypixel.net)\n  Notch           launcher");
    }
}
