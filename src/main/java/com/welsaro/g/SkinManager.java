/*
 * Keeps a list of skins read from a JSON index and PNG files in one folder, tracks the account's
 * active skin as reported by the profile service, and applies or removes skins there. Public calls
 * return at once and queue their file and network work on a single daemon worker. Results are
 * published through volatile fields such as library, current, busy and status, which the UI polls.
 * A successful apply also installs a local override image; its texture is only handled on the main
 * thread, where getLocalOverride uploads it lazily and checks that the same account is still
 * signed in.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/** The skin library and live skin changes, both off the render thread. */
public final class SkinManager {
    /** One skin in the library. */
    public static final class Skin {
        /**
         * Used to build the texture name in texture() and to match entries when setSlim rewrites
         * the file.
         */
        private final String id;
        private String name;
        /**
         * Mutable: setSlim changes it in place on the calling thread before the file is updated.
         */
        private String variant;
        /**
         * Null for skins built from the profile response; apply then has nothing to upload.
         */
        private final File file;
        private final BufferedImage image; // modern 64x64
        /**
         * Uploaded on the first texture() call and reused after that.
         */
        private Texture texture;

        public Skin(String id, String name, String variant, File file, BufferedImage image) {
            this.id = id;
            this.name = name;
            this.variant = variant;
            this.file = file;
            this.image = image;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Only the exact string slim counts; any other variant, null included, reads as classic.
         */
        public boolean isSlim() {
            return "slim".equals(variant);
        }

        public BufferedImage getImage() {
            return image;
        }
    }

    /**
     * One thread, so library reads, file writes and uploads run one at a time in the order they
     * were queued.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Welsaro Skins");
        // Daemon, so a pending task never keeps the JVM running at exit.
        t.setDaemon(true);
        return t;
    });

    private final File directory;
    /**
     * Replaced as a whole by refresh and never edited in place, so a reader sees either the old
     * list or the new one.
     */
    private volatile List<Skin> library = Collections.emptyList();
    /**
     * The skin the profile reports as active, or null; written on the worker by fetchCurrent,
     * apply and reset.
     */
    private volatile Skin current;
    /**
     * True from the moment apply or reset queues its task until that task ends; both ignore calls
     * while it is set.
     */
    private volatile boolean busy;
    /**
     * Text for the UI, such as an upload in progress or the last error; null when there is nothing
     * to show.
     */
    private volatile String status;

    /** The skin just applied, worn locally by the signed-in account. */
    private volatile BufferedImage overrideImage;
    private volatile boolean overrideSlim;
    /**
     * Name of the account that was signed in when the override was set.
     */
    private volatile String overrideOwner;
    /**
     * Not volatile. Its writes run through runOnMainThread, so getLocalOverride has to be called
     * on that same thread.
     */
    private Texture overrideTexture;

    public SkinManager(File gameDir) {
        // The welsaro.skinLibrary property overrides the folder.
        String override = System.getProperty("welsaro.skinLibrary");
        // An empty property counts as unset.
        this.directory = override == null || override.isEmpty()
                ? new File(gameDir, "skins")
                : new File(override);
    }

    public File getDirectory() {
        return directory;
    }

    public List<Skin> getLibrary() {
        return library;
    }

    public Skin getCurrent() {
        return current;
    }

    public boolean isBusy() {
        return busy;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The library is read before the current skin is fetched, both on the worker thread.
     */
    public void refresh() {
        // Both steps run in one task, so no other queued task can run between them.
        worker.execute(() -> {
            library = readLibrary();
            fetchCurrent();
        });
    }

    private File libraryFile() {
        return new File(directory, "library.json");
    }

    /**
     * A missing, unreadable or non-object file yields {"skins": []} instead of throwing.
     */
    private JsonObject readJson() {
        File file = libraryFile();
        if (file.isFile()) {
            try (java.io.Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                JsonElement element = new JsonParser().parse(reader);
                if (element.isJsonObject()) {
                    return element.getAsJsonObject();
                }
            } catch (Exception ex) {
                // Any failure, malformed JSON included, falls through to the empty fallback below.
                Client.LOGGER.warn("Could not read skin library {}: {}", file, ex.toString());
            }
        }
        JsonObject empty = new JsonObject();
        empty.add("skins", new JsonArray());
        return empty;
    }

    /**
     * An entry with no id, name or file throws and is logged and skipped. A missing variant
     * defaults to classic.
     */
    private List<Skin> readLibrary() {
        List<Skin> out = new ArrayList<>();
        JsonObject root = readJson();
        // A root without a skins array gives an empty library.
        if (!root.has("skins") || !root.get("skins").isJsonArray()) {
            return out;
        }
        for (JsonElement element : root.getAsJsonArray("skins")) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject entry = element.getAsJsonObject();
            try {
                // The file name is resolved against the library folder; a name containing .. can
                // resolve outside it, which the canonical check below catches.
                File file = new File(directory, entry.get("file").getAsString());
                // The trailing separator stops a sibling folder such as "skins-old" from passing
                // as inside "skins".
                if (!file.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                    continue; // never read outside the library
                }
                BufferedImage image = javax.imageio.ImageIO.read(file);
                // ImageIO.read gives null for formats it cannot read, so those are skipped here
                // too.
                if (!SkinImages.isSkin(image)) {
                    continue;
                }
                // Images are converted to 64x64 on load, so every library skin is in modern form.
                // The id and name are only read here, after the image has loaded.
                out.add(new Skin(
                        entry.get("id").getAsString(),
                        entry.get("name").getAsString(),
                        entry.has("variant") ? entry.get("variant").getAsString() : "classic",
                        file,
                        SkinImages.toModern(image)));
            } catch (Exception ex) {
                Client.LOGGER.warn("Skipping skin library entry {}: {}", entry, ex.toString());
            }
        }
        return out;
    }

    /** Records a classic/slim change in the library file. */
    public void setSlim(Skin skin, boolean slim) {
        // The in-memory variant changes at once. The file is reread and rewritten later on the
        // worker, updating every entry with this id.
        skin.variant = slim ? "slim" : "classic";
        worker.execute(() -> {
            // The file is reread so that changes made since the last refresh are kept, and every
            // other key is written back unchanged.
            JsonObject root = readJson();
            for (JsonElement element : root.getAsJsonArray("skins")) {
                JsonObject entry = element.getAsJsonObject();
                // Entries without an id are left alone.
                if (entry.has("id") && skin.id.equals(entry.get("id").getAsString())) {
                    entry.addProperty("variant", skin.variant);
                }
            }
            try {
                // The folder may not exist yet if the library file was missing.
                directory.mkdirs();
                try (java.io.Writer writer = Files.newBufferedWriter(libraryFile().toPath(), StandardCharsets.UTF_8)) {
                    // Written as compact JSON, replacing the whole file.
                    writer.write(root.toString());
                }
            } catch (IOException ex) {
                Client.LOGGER.warn("Could not save the skin library: {}", ex.toString());
            }
        });
    }

    /** The skin as a renderable texture. */
    public Texture texture(Skin skin) {
        if (skin.texture == null) {
            // The id is reduced to [a-z0-9_], e.g. "demo-blue" becomes "skin/demo_blue".
            // Upper-case letters are replaced as well.
            skin.texture = Client.platform().uploadTexture("skin/" + skin.id.replaceAll("[^a-z0-9_]", "_"), SkinImages.opaqueBase(skin.image));
        }
        return skin.texture;
    }

    /**
     * Writes a demo library (two flat-shaded skins in different colours, built in
     * code) so the Skins screen shows a gallery out of the box.  Skipped when the
     * library already exists.
     */
    public void createDemoLibrary() {
        // An existing library is never overwritten, and no refresh is queued in that case.
        if (libraryFile().isFile()) {
            return;
        }
        try {
            directory.mkdirs();
            JsonArray array = new JsonArray();
            // Each row is id, display name, variant and the hex colour passed to the demo painter.
            String[][] demos = {
                    {"demo-blue", "Blue Hoodie", "classic", "2AA9BE"},
                    {"demo-rose", "Rose", "slim", "E05A8A"}
            };
            for (String[] demo : demos) {
                // The PNG is named after the id and saved in the library folder, so the entry's
                // relative file name resolves back to it.
                ImageIO.write(SkinImages.demo(Integer.parseInt(demo[3], 16)), "png",
                        new File(directory, demo[0] + ".png"));
                JsonObject entry = new JsonObject();
                entry.addProperty("id", demo[0]);
                entry.addProperty("name", demo[1]);
                entry.addProperty("file", demo[0] + ".png");
                entry.addProperty("variant", demo[2]);
                array.add(entry);
            }
            JsonObject root = new JsonObject();
            root.add("skins", array);
            try (java.io.Writer writer = Files.newBufferedWriter(libraryFile().toPath(), StandardCharsets.UTF_8)) {
                writer.write(root.toString());
            }
        } catch (IOException ex) {
            Client.LOGGER.warn("Could not create the demo skin library: {}", ex.toString());
        }
        // Runs even after a write error, so whatever was written still gets loaded.
        refresh();
    }

    private static String sessionName() {
        // Null when nobody is signed in; callers also treat an empty token as signed out.
        GameSession session = Client.platform().session();
        return session == null ? null : session.getName();
    }

    private String token() {
        GameSession session = Client.platform().session();
        return session == null ? null : session.getAccessToken();
    }

    /**
     * Profile endpoint; the upload and reset paths are appended to it.
     */
    private static final String SERVICES = "https://api.minecraftservices.com/minecraft/profile";

    /**
     * Without a token, current and status are left as they are.
     */
    private void fetchCurrent() {
        String token = token();
        if (token == null || token.isEmpty()) {
            return;
        }
        try {
            // Authenticated GET of the profile; the body holds the parsed JSON.
            Http.Response response = Http.getJson(SERVICES, token);
            if (!response.ok()) {
                // Only a 401 sets a message; any other error clears it.
                status = response.status == 401 ? "Skin changes need a Microsoft account." : null;
                return;
            }
            // Cleared first, so a profile with no active skin ends with current null. If several
            // are active, the last readable one wins.
            current = null;
            if (response.body.has("skins")) {
                for (JsonElement element : response.body.getAsJsonArray("skins")) {
                    JsonObject skin = element.getAsJsonObject();
                    // Skins whose state is not ACTIVE are skipped.
                    if (!"ACTIVE".equals(skin.get("state").getAsString())) {
                        continue;
                    }
                    // A plain http URL is rewritten to https before the download.
                    byte[] png = Http.getBytes(skin.get("url").getAsString().replaceFirst("^http:", "https:"));
                    BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(png));
                    if (SkinImages.isSkin(image)) {
                        // Lower-cased so that a value of SLIM still satisfies isSlim.
                        String variant = skin.has("variant") ? skin.get("variant").getAsString().toLowerCase() : "classic";
                        current = new Skin("current", "Current skin", variant, null, SkinImages.toModern(image));
                    }
                }
            }
        } catch (Exception ex) {
            // One exception anywhere ends the whole loop, and current keeps whatever it held
            // before the throw, possibly null.
            Client.LOGGER.warn("Could not load the current skin: {}", ex.toString());
        }
    }

    /** Uploads and wears the given skin, reporting the result through notifications. */
    public void apply(Skin skin) {
        // An apply or reset that arrives while another change runs is dropped.
        if (busy) {
            return;
        }
        // The token is read here on the calling thread and captured by the task.
        String token = token();
        if (token == null || token.isEmpty()) {
            notify("Sign in with a Microsoft account to change your skin.", Notification.Kind.ERROR);
            return;
        }
        // busy and status are set before queuing, so the UI shows the upload straight away.
        busy = true;
        status = "Uploading " + skin.name + "...";
        worker.execute(() -> {
            try {
                // The bytes come straight from the file, so a legacy 64x32 PNG is uploaded as
                // stored, not in its converted form.
                byte[] png = skin.file != null ? Files.readAllBytes(skin.file.toPath()) : null;
                // The "current" skin has no file, so applying it always fails here.
                if (png == null) {
                    throw new IOException("missing file");
                }
                Map<String, String> fields = new HashMap<>();
                fields.put("variant", skin.isSlim() ? "slim" : "classic");
                // Multipart upload with the variant as a form field and the PNG as the file part.
                Http.Response response = Http.postMultipart(SERVICES + "/skins", token,
                        fields, "file", "skin.png", "image/png", png);
                if (response.ok()) {
                    // Shares the library image; setLocalOverride takes its own copy.
                    current = new Skin("current", "Current skin", skin.variant, null, skin.image);
                    // Wear the new skin locally until the game reloads it.
                    setLocalOverride(skin.image, skin.isSlim());
                    status = null;
                    notify(skin.name + " is now your skin.", Notification.Kind.OK);
                } else {
                    // Thrown so that a refusal takes the same catch path, setting status and
                    // sending the notification.
                    throw new IOException(describe(response));
                }
            } catch (Exception ex) {
                // The error stays in status until a later success clears it.
                status = ex.getMessage();
                notify(ex.getMessage(), Notification.Kind.ERROR);
            } finally {
                // Cleared on every path, so a failed upload does not block later ones.
                busy = false;
            }
        });
    }

    /** Restores the default skin. */
    public void reset() {
        // Unlike apply(), this returns silently without a token.
        String token = token();
        // No status is set or cleared here, so an earlier error message stays visible.
        if (busy || token == null || token.isEmpty()) {
            return;
        }
        busy = true;
        worker.execute(() -> {
            try {
                Http.Response response = Http.delete(SERVICES + "/skins/active", token);
                if (response.ok()) {
                    // With current null the UI shows no active skin, and clearing the override
                    // stops the old image from being worn locally.
                    current = null;
                    clearLocalOverride();
                    notify("You now have the default skin. Rejoin to see it in game.", Notification.Kind.OK);
                } else {
                    throw new IOException(describe(response));
                }
            } catch (Exception ex) {
                notify(ex.getMessage(), Notification.Kind.ERROR);
            } finally {
                busy = false;
            }
        });
    }

    /**
     * A 401 or 429 gets a fixed message; anything else uses the body's errorMessage, or falls back
     * to "HTTP " and the status code.
     */
    private static String describe(Http.Response response) {
        // Only the status and the optional errorMessage field decide the text, e.g. a 500 without
        // errorMessage reads as the refusal prefix followed by HTTP 500.
        switch (response.status) {
            case 401:
                return "Skin changes need a Microsoft account (your session may have expired).";
            case 429:
                return "Too many skin changes - wait a minute and try again.";
            default:
                return "Mojang refused the skin change: "
                        + (response.body.has("errorMessage")
                        ? response.body.get("errorMessage").getAsString() : "HTTP " + response.status);
        }
    }

    /**
     * Safe to call from the worker: the push itself runs on the main thread.
     */
    private static void notify(String message, Notification.Kind kind) {
        // The notification manager is only touched on the main thread.
        Client.platform().runOnMainThread(() -> Client.INSTANCE
                .getNotificationManager().push("Skins", message, kind));
    }

    // --- the local override ---------------------------------------------------

    /** Takes an independent copy of the pixels and wears it locally. */
    private void setLocalOverride(BufferedImage image, boolean slim) {
        // The copy is made on the calling thread, so later changes to the library image do not
        // alter the worn skin.
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = copy.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        // Texture state changes only on the main thread, matching getLocalOverride.
        Client.platform().runOnMainThread(() -> {
            // Drop the texture of the previous override.
            if (overrideTexture != null) {
                Client.platform().deleteTexture(overrideTexture);
                overrideTexture = null;
            }
            // overrideTexture is null at this point, so the next getLocalOverride uploads the new
            // copy.
            overrideImage = copy;
            overrideSlim = slim;
            // Recording the owner hides the override once a different account signs in.
            overrideOwner = sessionName();
        });
    }

    /** The locally-worn skin for the signed-in account, or null to use the game's own. */
    public Texture getLocalOverride() {
        // Null when nothing is worn or another account is signed in. Otherwise the texture is
        // uploaded once after each new override.
        if (overrideImage == null || overrideOwner == null
                || !overrideOwner.equals(sessionName())) {
            return null;
        }
        // The name skin/self is reused each time; the previous texture was already deleted when
        // the override changed.
        if (overrideTexture == null) {
            overrideTexture = Client.platform().uploadTexture("skin/self", SkinImages.opaqueBase(overrideImage));
        }
        return overrideTexture;
    }

    /**
     * Reports the flag even when no override is active.
     */
    public boolean isLocalOverrideSlim() {
        return overrideSlim;
    }

    /** Forgets the local override. */
    public void clearLocalOverride() {
        // Owner and slim flag are left set; with the image null, getLocalOverride still returns
        // null.
        Client.platform().runOnMainThread(() -> {
            // Deleting here pairs with the upload in getLocalOverride; both run on the main
            // thread.
            if (overrideTexture != null) {
                Client.platform().deleteTexture(overrideTexture);
            }
            overrideTexture = null;
            overrideImage = null;
        });
    }
}
