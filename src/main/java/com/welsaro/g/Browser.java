package com.welsaro.g;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.Locale;

/** Opens a web page or a folder with the operating system, on a daemon thread. */
public final class Browser {

    private Browser() {
    }

    public static void openUrl(String url) {
        open(url, Desktop.Action.BROWSE, desktop -> desktop.browse(new URI(url)));
    }

    /** Creates the folder first, so an empty screenshots folder opens too. */
    public static void openFolder(File dir) {
        dir.mkdirs();
        open(dir.getAbsolutePath(), Desktop.Action.OPEN, desktop -> desktop.open(dir));
    }

    private static void open(String target, Desktop.Action action, Task task) {
        Thread thread = new Thread(() -> {
            try {
                // Desktop support varies by system, so both checks come before use.
                Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                if (desktop != null && desktop.isSupported(action)) {
                    task.run(desktop);
                } else {
                    // The game runs AWT headless, so this is the usual path: the system's own opener.
                    new ProcessBuilder(command(target)).start();
                }
            } catch (Throwable t) {
                Client.LOGGER.warn("Couldn't open {}: {}", target, t.toString());
                Client.INSTANCE.getNotificationManager().push("Welsaro", "Couldn't open " + target, Notification.Kind.ERROR);
            }
        }, "Welsaro Browser");
        thread.setDaemon(true);
        thread.start();
    }

    private static String[] command(String target) {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("win")) {
            return new String[]{"rundll32", "url.dll,FileProtocolHandler", target};
        }
        return new String[]{os.contains("mac") ? "open" : "xdg-open", target};
    }

    private interface Task {
        void run(Desktop desktop) throws Exception;
    }
}
