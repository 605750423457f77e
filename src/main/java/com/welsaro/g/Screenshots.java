/*
 * Runs three screenshot actions, each on a fresh daemon thread started by worker: opening the
 * image in the system viewer, copying its pixels to the clipboard, and uploading it to Imgur.
 * Results and failures reach the user only as notifications, never as return values, and worker
 * turns anything an action throws into an error notification. onSaved is the entry point after a
 * save, and it shows either a notification or a ScreenshotToast screen depending on whether
 * another screen is already open.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Doing something with a screenshot -- open it, copy it, upload it.
 *
 * <p>Each action runs on its own daemon thread and reports back through notifications.
 */
public final class Screenshots {

    private Screenshots() {}

    /**
     * Call this as a screenshot finishes saving. It opens the viewer, unless a screen is
     * already open, in which case a notification is shown instead.
     */
    public static void onSaved(String file, String message) {
        // With no file path there is nothing to show, so neither a notification nor a screen is
        // produced.
        if (file == null) return;
        if (Client.platform().isScreenOpen()) {
            // A null message becomes an empty notification body rather than being passed through.
            Client.INSTANCE.getNotificationManager().push("Screenshot saved", message == null ? "" : message);
        } else {
            Client.platform().openScreen(new ScreenshotToast(file, message));
        }
    }

    private static void toast(String message, Notification.Kind kind) {
        Client.INSTANCE.getNotificationManager().push("Screenshot", message, kind);
    }

    /**
     * Task may throw checked exceptions, and any Throwable escaping it ends in a generic error
     * toast naming only the exception's simple class name. For example, an IOException during the
     * upload request shows "Something went wrong - IOException".
     */
    private static void worker(String name, Task task) {
        Thread thread = new Thread(() -> {
            try { task.run(); }
            catch (Throwable t) { toast("Something went wrong - " + t.getClass().getSimpleName(), Notification.Kind.ERROR); }
        }, "welsaro-screenshot-" + name);
        // As daemon threads they do not keep the JVM alive if the game quits mid-action.
        thread.setDaemon(true);
        thread.start();
    }

    /** Open the image in the OS viewer. */
    public static void open(final String path) {
        worker("open", () -> {
            File file = new File(path);
            if (!file.isFile()) { toast("The file is gone.", Notification.Kind.ERROR); return; }
            try {
                // Desktop is fetched only when it is supported, because getDesktop throws on
                // platforms without it; the OPEN action is then checked separately.
                Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                if (desktop == null || !desktop.isSupported(Desktop.Action.OPEN)) {
                    toast("Couldn't open the image on this system.", Notification.Kind.ERROR);
                    return;
                }
                desktop.open(file);
            } catch (Throwable t) {
                toast("Couldn't open the image.", Notification.Kind.ERROR);
            }
        });
    }

    /** Copy the image itself to the OS clipboard, so it can be pasted straight into another app. */
    public static void copy(final String path) {
        worker("copy", () -> {
            File file = new File(path);
            // ImageIO.read returns null when no reader understands the file, so a missing file and
            // an unreadable format both lead to the same error toast.
            BufferedImage image = file.isFile() ? ImageIO.read(file) : null;
            if (image == null) { toast("Couldn't read the image.", Notification.Kind.ERROR); return; }
            // The clipboard owner is null, so nothing is notified when another app later replaces
            // the contents.
            Toolkit.getDefaultToolkit().getSystemClipboard()
                    .setContents(new ImageTransferable(image), null);
            toast("Copied the image to your clipboard.", Notification.Kind.OK);
        });
    }

    /** Upload to Imgur and copy the link. Needs the app's client id, not a user login. */
    public static void upload(final String path) {
        final String clientId = Constants.IMGUR_CLIENT_ID;
        // This is checked before any thread starts, so an unset client id produces one error toast
        // and no network work.
        if (clientId == null || clientId.isEmpty()) {
            toast("Image upload isn't set up in this build.", Notification.Kind.ERROR);
            return;
        }
        // This notice is pushed at once from the caller's thread; the outcome toast follows later
        // from the worker.
        toast("Uploading to Imgur...", Notification.Kind.INFO);
        worker("upload", () -> {
            File file = new File(path);
            if (!file.isFile()) { toast("The file is gone.", Notification.Kind.ERROR); return; }

            // Form-encoded body carrying the image as base64.
            byte[] bytes = Files.readAllBytes(file.toPath());
            String encoded = Base64.getEncoder().encodeToString(bytes);
            // Base64 output can contain '+', '/' and '=', which have meaning in a form body, so it
            // is URL-encoded before being placed after image=.
            String body = "type=base64&image=" + URLEncoder.encode(encoded, "UTF-8");

            HttpURLConnection conn = (HttpURLConnection) new URL("https://api.imgur.com/3/image").openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Authorization", "Client-ID " + clientId);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }

            // Status 400 and above reads the error stream, which can be null and then gives an
            // empty response. A link is looked for only on success, and a success body without one
            // is reported the same way as a rejection.
            int code = conn.getResponseCode();
            InputStream stream = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String response = stream == null ? "" : new String(readAll(stream), StandardCharsets.UTF_8);
            String link = code < 400 ? linkOf(response) : null;
            if (link == null) { toast("Imgur rejected the upload (HTTP " + code + ").", Notification.Kind.ERROR); return; }

            Client.platform().setClipboard(link);
            toast("Uploaded - link copied to your clipboard.", Notification.Kind.OK);
        });
    }

    /**
     * Expects a JSON object holding data.link; malformed JSON, a non-object root or a missing
     * field all yield null.
     */
    private static String linkOf(String json) {
        try {
            JsonObject root = new JsonParser().parse(json).getAsJsonObject();
            if (!root.has("data") || !root.getAsJsonObject("data").has("link")) return null;
            return root.getAsJsonObject("data").get("link").getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so action bodies can call file and
     * network APIs directly.
     */
    private interface Task { void run() throws Exception; }

    /** Wraps an image so it can be put on the clipboard. */
    private static final class ImageTransferable implements Transferable {
        private final Image image;

        public ImageTransferable(Image image) { this.image = image; }

        /**
         * Only the image flavor is offered, so paste targets receive the screenshot as an image
         * rather than as a file or text.
         */
        @Override public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{ DataFlavor.imageFlavor }; }
        @Override public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.imageFlavor.equals(flavor); }
        @Override public Object getTransferData(DataFlavor flavor) { return image; }
    }
}
