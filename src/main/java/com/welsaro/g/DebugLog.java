package com.welsaro.g;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Logger;

/**
 * Shared diagnostics plumbing. Every entry point mirrors to the log and,
 * for staff only, pushes a toast with that exact text.
 */
public final class DebugLog {

    private static final Logger LOGGER = Client.LOGGER;

    /** Per-key wall-clock of the last toast so throttled calls can't spam. */
    private static final Map<String, Long> lastNotify = new ConcurrentHashMap<String, Long>();

    private DebugLog() {
    }

    /** True for the staff ranks that see debug toasts. */
    public static boolean isStaff() {
        // Before init, or with no social manager, nobody counts as staff, so early calls only log.
        if (!Client.INSTANCE.isInitialized() || Client.INSTANCE.getSocialManager() == null) {
            return false;
        }
        Role role = Client.INSTANCE.getSocialManager().getSelfRole();
        // A missing role maps to an id that matches neither staff rank.
        String id = role == null ? "" : role.getId();
        return "owner".equals(id) || "admin".equals(id);
    }

    /** Mirror-to-log with the standard "[Welsaro/Debug/{system}] " prefix. */
    public static void log(String system, String message) {
        LOGGER.info("[Welsaro/Debug/{}] {}", system, message);
    }

    /** Same as {@link #log(String, String)} plus the throwable's stacktrace. */
    public static void log(String system, String message, Throwable error) {
        // Concatenated rather than using {} placeholders, so the throwable is passed as the error
        // and its stack trace is logged.
        LOGGER.warn("[Welsaro/Debug/" + system + "] " + message, error);
    }

    /** Mirror unconditionally, toast staff only. */
    public static void notify(String system, String message) {
        log(system, message);
        pushStaffToast(system, message);
    }

    /** Mirror always; toast staff at most once per {@code throttleMillis} per key. */
    public static void notifyThrottled(String key, String system, String message,
                                       long throttleMillis) {
        log(system, message);
        long now = System.currentTimeMillis();
        Long last = lastNotify.get(key);
        // A key's first call always toasts; a repeat within the window toasts nothing but is still
        // logged.
        if (last != null && now - last < throttleMillis) {
            return;
        }
        // The timestamp is taken before the staff check, so a non-staff call also starts the
        // window.
        lastNotify.put(key, now);
        pushStaffToast(system, message);
    }

    private static void pushStaffToast(String system, String message) {
        if (!isStaff()) {
            return;
        }
        try {
            // The toast is shown for 4000 ms.
            Client.INSTANCE.getNotificationManager().push(
                    "Debug \u00b7 " + system, message, Notification.Kind.INFO, 4000L);
        } catch (RuntimeException ignored) {
            // Toast delivery must never take down the diagnostic path.
        }
    }
}
