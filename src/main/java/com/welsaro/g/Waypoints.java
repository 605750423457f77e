/*
 * Keeps named, coloured positions tied to a world key and a dimension key. It stores them as
 * versioned JSON in the game directory and draws a projected label for each visible one in the
 * current world and dimension. Loading is lazy: enabling the module or calling an edit or list
 * method reads the file once. A file that fails validation switches the module to read-only, so
 * saving never overwrites it. Each successful edit rewrites the whole list at once through a
 * temporary file. Three optional keys, edge-detected per tick, open the manager screen, add a
 * waypoint at the player, or remove the nearest one.
 */
package com.welsaro.g;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Waypoints extends Module {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Logger LOGGER = Logger.getLogger("Welsaro/Waypoints");
    /**
     * The cap is enforced both when adding and when loading. Adding at the cap throws instead of
     * returning null.
     */
    private static final int MAX_WAYPOINTS = 1024;
    /**
     * Set by onEnable and cleared on disable or shutdown. The static tickActive and renderActive
     * calls act through this reference.
     */
    private static Waypoints active;

    private final ButtonSetting manage = register(new ButtonSetting("Manage Waypoints",
            () -> "Open", () -> game().openScreen(new WaypointsScreen(this))));
    /**
     * A key code of -1 means unbound, and isDown treats it as never pressed.
     */
    private final KeySetting createKey = register(new KeySetting("Create Waypoint", -1));
    private final KeySetting removeKey = register(new KeySetting("Remove Nearest Waypoint", -1));
    private final KeySetting menuKey = register(new KeySetting("Open Waypoint Menu", -1));
    private final BooleanSetting showDistance = register(new BooleanSetting("Show Distance", true));
    private final BooleanSetting background = register(new BooleanSetting("Background", true));
    private final ColorSetting waypointColor = register(new ColorSetting("New Waypoint Colour", 0xFFB38CFF));

    private final List<Waypoint> waypoints = new ArrayList<>();
    /**
     * Set on the first ensureLoaded call even if loading fails, so each instance reads the file at
     * most once.
     */
    private boolean initialized;
    /**
     * False after a failed load. Every mutator then returns false or null, and save does nothing.
     */
    private boolean writable;
    /**
     * Key states from the previous tick, compared in tick so that only the press edge acts.
     */
    private boolean createHeld;
    private boolean removeHeld;
    private boolean menuHeld;
    /**
     * Message from the latest load or save failure. A successful save clears it.
     */
    private String lastError;

    public Waypoints() {
        super("Waypoints", "Shows saved locations in the world", Category.SURVIVAL);
        setIcon('\ueae8');
    }

    @Override
    public void onEnable() {
        ensureLoaded();
        // Seeding the held flags with the current key state stops a key that is already down at
        // enable time from firing at once.
        createHeld = isDown(createKey);
        removeHeld = isDown(removeKey);
        menuHeld = isDown(menuKey);
        active = this;
    }

    @Override
    public void onDisable() {
        // Clears the static reference only if it still points here, so a different registered
        // instance is kept.
        if (active == this) active = null;
        createHeld = false;
        removeHeld = false;
    }

    @Override
    public void onShutdown() {
        if (active == this) active = null;
    }

    @Subscribe
    public void onClientTick(EmptyEvent event) {
        // Runtime errors become throttled debug notices under one shared key instead of leaving
        // the event handler.
        try { tick(); } catch (RuntimeException error) {
            DebugLog.notifyThrottled("wp-tick", "Waypoints", "tick error: " + error, 15_000L);
        }
    }

    @Subscribe
    public void onRender2D(Render2DEvent event) {
        try { renderMarkers(game().worldRenderView(event.getPartialTicks())); } catch (RuntimeException error) {
            DebugLog.notifyThrottled("wp-render", "Waypoints", "marker render error: " + error, 15_000L);
        }
    }


    /**
     * Returns true as soon as one of these holds: this module, CustomParticles, ProjectileTrail or
     * ItemGlow is enabled; Replay's needsProjection is true; DirectionHud is enabled and
     * showsWaypoints. A null module manager gives false.
     */
    public static boolean projectionNeeded() {
        ModuleManager manager = Client.INSTANCE.getModuleManager();
        if (manager == null) return false;
        Waypoints module = manager.get(Waypoints.class);
        if (module != null && module.isEnabled()) return true;
        CustomParticles dropTracker = manager.get(CustomParticles.class);
        if (dropTracker != null && dropTracker.isEnabled()) return true;
        ProjectileTrail inventoryTracker = manager.get(ProjectileTrail.class);
        if (inventoryTracker != null && inventoryTracker.isEnabled()) return true;
        ItemGlow nearby = manager.get(ItemGlow.class);
        if (nearby != null && nearby.isEnabled()) return true;
        Replay damageIndicators = manager.get(Replay.class);
        if (damageIndicators != null && damageIndicators.needsProjection()) return true;
        DirectionHud viewBobbing = manager.get(DirectionHud.class);
        return viewBobbing != null && viewBobbing.isEnabled() && viewBobbing.showsWaypoints();
    }

    /**
     * Lets callers outside the event bus drive the registered instance. Does nothing when no
     * instance is registered or it is disabled.
     */
    public static void tickActive() {
        if (active != null && active.isEnabled()) active.tick();
    }

    public static void renderActive(float partialTicks) {
        if (active != null && active.isEnabled()) active.renderMarkers(game().worldRenderView(partialTicks));
    }

    private void tick() {
        boolean createDown = isDown(createKey), removeDown = isDown(removeKey), menuDown = isDown(menuKey);
        // A press counts only on the change from up to down. For example, a key held for ten ticks
        // fires once.
        boolean create = createDown && !createHeld, remove = removeDown && !removeHeld, menu = menuDown && !menuHeld;
        // The held flags update before the world and screen check. A press made while a screen is
        // open is therefore used up and does not fire after the screen closes.
        createHeld = createDown;
        removeHeld = removeDown;
        menuHeld = menuDown;

        if (!game().inWorld() || game().isScreenOpen() || game().player() == null) return;
        // At most one action runs per tick: the menu wins over create, and create wins over
        // remove.
        if (menu) game().openScreen(new WaypointsScreen(this));
        else if (create) addHere("Waypoint " + (waypoints.size() + 1));
        else if (remove) removeNearest();
    }

    private boolean isDown(KeySetting key) {
        int code = key.get();
        return code != -1 && game().isKeyDown(code);
    }

    /**
     * Snaps to the centre of the player's block horizontally and to the floor of its Y. For
     * example, a player at (10.7, 64.3, -3.2) gives (10.5, 64.0, -3.5). Returns null outside a
     * world or without a view.
     */
    public Waypoint addHere(String name) {
        WorldRenderView view = game().worldRenderView(0);
        LocalPlayer player = game().player();
        if (!game().inWorld() || player == null || view == null) return null;
        return add(name, view.worldKey(), view.dimensionKey(),
                Math.floor(player.x()) + .5, Math.floor(player.y()), Math.floor(player.z()) + .5,
                waypointColor.get());
    }

    /**
     * Returns null when read-only. Throws IllegalStateException at the cap, and
     * IllegalArgumentException for a null or empty key or a non-finite coordinate. The name is
     * cleaned and the alpha byte forced to 0xFF before validation.
     */
    public Waypoint add(String name, String worldKey, String dimensionKey,
                        double x, double y, double z, int color) {
        ensureLoaded();
        if (!writable) return null;
        if (waypoints.size() >= MAX_WAYPOINTS) throw new IllegalStateException("Too many waypoints");
        // A random UUID string gives each new entry the id that the id-based methods below search
        // for.
        Waypoint waypoint = new Waypoint(UUID.randomUUID().toString(), cleanName(name), worldKey,
                dimensionKey, x, y, z, color | 0xff000000);
        if (!valid(waypoint)) throw new IllegalArgumentException("Invalid waypoint data");
        waypoints.add(waypoint);
        // If this save fails, the entry stays in memory and lastError records the failure.
        save();
        DebugLog.log("Waypoints", "added '" + waypoint.name + "' at " + (int) x + "," + (int) y + "," + (int) z
                + " in " + dimensionKey + " (total " + waypoints.size() + ")");
        return waypoint;
    }

    public boolean remove(String id) {
        ensureLoaded();
        if (!writable) return false;
        // Removes only the first entry with a matching id. Loading rejects files with duplicate
        // ids.
        for (int i = 0; i < waypoints.size(); i++) {
            if (!waypoints.get(i).id.equals(id)) continue;
            // Logs before removing, so the total is computed as size minus one.
            DebugLog.log("Waypoints", "removed '" + waypoints.get(i).name + "' (total " + (waypoints.size() - 1) + ")");
            waypoints.remove(i);
            save();
            return true;
        }
        return false;
    }

    /**
     * A hidden entry stays stored and listed, but matches excludes it, so rendering and
     * remove-nearest skip it.
     */
    public boolean setVisible(String id, boolean visible) {
        ensureLoaded();
        if (!writable) return false;
        for (Waypoint waypoint : waypoints) {
            if (!waypoint.id.equals(id)) continue;
            waypoint.visible = visible;
            save();
            return true;
        }
        return false;
    }

    /**
     * The new name passes through cleanName, so null or blank input becomes "Waypoint".
     */
    public boolean rename(String id, String newName) {
        ensureLoaded();
        if (!writable) return false;
        for (Waypoint waypoint : waypoints) {
            if (!waypoint.id.equals(id)) continue;
            waypoint.name = cleanName(newName);
            save();
            DebugLog.log("Waypoints", "renamed to '" + waypoint.name + "'");
            return true;
        }
        return false;
    }

    public boolean setCoordinates(String id, double x, double y, double z) {
        ensureLoaded();
        if (!writable) return false;
        // Non-finite coordinates are rejected before the search, so stored entries stay valid for
        // the next load.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) return false;
        for (Waypoint waypoint : waypoints) {
            if (!waypoint.id.equals(id)) continue;
            waypoint.x = x;
            waypoint.y = y;
            waypoint.z = z;
            save();
            DebugLog.log("Waypoints", "moved '" + waypoint.name + "' to " + (int) x + "," + (int) y + "," + (int) z);
            return true;
        }
        return false;
    }

    public boolean setColor(String id, int color) {
        ensureLoaded();
        if (!writable) return false;
        for (Waypoint waypoint : waypoints) {
            if (!waypoint.id.equals(id)) continue;
            // Forces alpha to opaque as add does; for example, 0x00123456 is stored as 0xFF123456.
            waypoint.color = color | 0xff000000;
            save();
            return true;
        }
        return false;
    }

    public List<Waypoint> getWaypoints() {
        ensureLoaded();
        // Returns a read-only copy of the list, so later edits do not show through. The Waypoint
        // objects are the same ones, but they expose only getters.
        return Collections.unmodifiableList(new ArrayList<>(waypoints));
    }

    public int defaultColor() {
        return waypointColor.get();
    }

    /**
     * Triggers loading, so callers see a rejected file before trying an edit.
     */
    public boolean canEdit() {
        ensureLoaded();
        return writable;
    }

    public String getLastError() {
        return lastError;
    }

    /**
     * Picks the closest visible entry in the current world and dimension by squared distance. On a
     * tie, the earlier entry wins because the comparison is strict.
     */
    private void removeNearest() {
        WorldRenderView view = game().worldRenderView(0);
        LocalPlayer player = game().player();
        if (view == null || player == null) return;
        Waypoint nearest = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (Waypoint waypoint : waypoints) {
            if (!waypoint.matches(view)) continue;
            double distance = waypoint.distanceSquared(player.x(), player.y(), player.z());
            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = waypoint;
            }
        }
        if (nearest != null) remove(nearest.id);
    }

    public void renderMarkers(WorldRenderView view) {
        // Draws nothing while a screen is open or when the view is under 40 pixels in either
        // direction.
        if (!isEnabled() || view == null || !game().inWorld() || game().isScreenOpen()) return;
        LocalPlayer player = game().player();
        if (player == null || view.width() < 40 || view.height() < 40) return;

        for (Waypoint waypoint : waypoints) {
            if (!waypoint.matches(view)) continue;
            // Projects the point one block above the stored position. Entries whose projection is
            // null are skipped.
            WorldRenderView.ScreenPoint point = view.project(waypoint.x, waypoint.y + 1.0, waypoint.z);
            if (point == null) continue;
            long distance = Math.round(Math.sqrt(waypoint.distanceSquared(player.x(), player.y(), player.z())));
            drawMarker(view, point, waypoint.name, distance, waypoint.color);
        }
    }

    private void drawMarker(WorldRenderView view, WorldRenderView.ScreenPoint point, String name, long distance, int color) {
        // Clamps the anchor 3 px inside the screen edges, so a projection past the edge still
        // draws at the border.
        int anchorX = Math.max(3, Math.min(view.width() - 3, Math.round(point.x)));
        int anchorY = Math.max(3, Math.min(view.height() - 3, Math.round(point.y)));
        // Both text lines are trimmed to 20 px less than the screen width.
        int maxWidth = view.width() - 20;
        String distanceText = fit(distance + " m", maxWidth);
        String label = fit(name, maxWidth);
        int textWidth = Text.getWidth(label);
        boolean showDistance = this.showDistance.get();
        if (showDistance) textWidth = Math.max(textWidth, Text.getWidth(distanceText));
        int width = textWidth + 10;
        // 25 px holds two text rows and 15 px holds one.
        int height = showDistance ? 25 : 15;
        // Label box sits above the anchor dot, kept inside the screen
        int boxX = Math.max(4, Math.min(view.width() - width - 4, anchorX - width / 2));
        // The box bottom sits 8 px above the anchor. For example, an anchor at y 100 with height
        // 25 gives boxY 67 unless the clamp moves it.
        int boxY = Math.max(4, Math.min(view.height() - height - 4, anchorY - height - 8));
        if (background.get()) {
            Draw.drawRoundedRect(boxX, boxY, width, height, 4, 0xBC171121);
            // Draws a 2 px strip in the waypoint colour along the left edge of the box.
            Draw.drawRoundedRect(boxX, boxY, 2, height, 1, color);
        }
        Text.draw(label, boxX + (width - Text.getWidth(label)) / 2, boxY + 4, color, true);
        if (showDistance) Text.draw(distanceText, boxX + (width - Text.getWidth(distanceText)) / 2, boxY + 14,
                0xFFECE5F5, true);
        // Draws the anchor as a 6 px disc in the waypoint colour with a 2 px white centre.
        Draw.drawRoundedRect(anchorX - 3, anchorY - 3, 6, 6, 3, color);
        Draw.drawRoundedRect(anchorX - 1, anchorY - 1, 2, 2, 1, 0xffffffff);
    }

    // Trims the text code point by code point until it fits with an ellipsis
    private static String fit(String input, int maxWidth) {
        if (Text.getWidth(input) <= maxWidth) return input;
        String value = input;
        // Stops once the string is empty, so a width too narrow even for the ellipsis yields just
        // "...".
        while (!value.isEmpty() && Text.getWidth(value + "...") > maxWidth) {
            // Steps back by whole code points, so surrogate pairs are never split.
            value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
        }
        return value + "...";
    }

    private Path file() {
        return game().gameDirectory().toPath().resolve("welsaro").resolve("waypoints.json");
    }

    private void ensureLoaded() {
        if (initialized) return;
        // Marking initialized before reading means a failed load is not retried on later calls.
        initialized = true;
        writable = true;
        Path path = file();
        // No file yet gives an empty, writable list.
        if (!Files.exists(path)) return;
        try {
            // Files over 2 MiB are rejected before parsing.
            if (Files.size(path) > 2 * 1024 * 1024) throw new IOException("Waypoint file is too large");
            Store stored;
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                stored = GSON.fromJson(reader, Store.class);
            }
            // Only version 1 is accepted. A missing list, or a list over the cap, is also
            // rejected.
            if (stored == null || stored.version != 1 || stored.waypoints == null
                    || stored.waypoints.size() > MAX_WAYPOINTS) {
                throw new IOException("Invalid or unsupported waypoint file");
            }
            Set<String> ids = new HashSet<>();
            for (Waypoint waypoint : stored.waypoints) {
                // One invalid entry or repeated id rejects the whole file. The in-memory list then
                // stays empty, because addAll runs only after every check passes.
                if (!valid(waypoint) || !ids.add(waypoint.id)) throw new IOException("Invalid waypoint entry");
            }
            waypoints.addAll(stored.waypoints);
        } catch (IOException | JsonParseException error) {
            // Keep the unreadable file untouched by disabling saving
            writable = false;
            fail("Could not load waypoints; the existing file was preserved", error);
        }
    }

    // Writes to a temporary file first, then replaces the target
    private void save() {
        // In read-only mode the file on disk is left as it was.
        if (!writable) return;
        Path temporary = null;
        try {
            Path target = file();
            Files.createDirectories(target.getParent());
            // The temp file sits in the target's own directory, so the later move stays within one
            // file system.
            temporary = Files.createTempFile(target.getParent(), "waypoints-", ".tmp");
            Store store = new Store();
            store.version = 1;
            // Serialises the live list directly. Store only pairs it with the version number.
            store.waypoints = waypoints;
            try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
                GSON.toJson(store, writer);
            }
            try {
                // Replaces the target atomically where the file system supports it, and falls back
                // to a plain replace otherwise.
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
            }
            lastError = null;
        } catch (IOException error) {
            fail("Could not save waypoints", error);
        } finally {
            if (temporary != null) {
                // After a successful move the temp path no longer exists, so this only removes
                // leftovers from a failure.
                try { Files.deleteIfExists(temporary); } catch (IOException ignored) { }
            }
        }
    }

    /**
     * Records the message for getLastError and logs it with the exception as a warning.
     */
    private void fail(String message, Exception error) {
        lastError = message;
        LOGGER.log(Level.WARNING, message, error);
    }

    private static String cleanName(String name) {
        if (name == null) return "Waypoint";
        StringBuilder builder = new StringBuilder();
        // Keeps up to 64 UTF-16 chars, dropping control characters and the section sign. For
        // example, "  Home\n§a " becomes "Homea" after the trim.
        for (int i = 0; i < name.length() && builder.length() < 64; i += 1) {
            char character = name.charAt(i);
            if (!Character.isISOControl(character) && character != '\u00a7') builder.append(character);
        }
        String cleaned = builder.toString().trim();
        // An empty result falls back to the default name.
        return cleaned.isEmpty() ? "Waypoint" : cleaned;
    }

    private static boolean valid(Waypoint waypoint) {
        // Checked for both new and loaded entries: id and keys non-empty, name 1 to 64 chars,
        // coordinates finite. Colour and visibility are not checked.
        return waypoint != null && waypoint.id != null && !waypoint.id.isEmpty()
                && waypoint.name != null && !waypoint.name.isEmpty() && waypoint.name.length() <= 64
                && waypoint.worldKey != null && !waypoint.worldKey.isEmpty()
                && waypoint.dimensionKey != null && !waypoint.dimensionKey.isEmpty()
                && Double.isFinite(waypoint.x) && Double.isFinite(waypoint.y)
                && Double.isFinite(waypoint.z);
    }

    /**
     * JSON root: a version number plus the waypoint list.
     */
    private static final class Store { public int version; public List<Waypoint> waypoints; }

    /**
     * Gson writes and reads the private fields under their field names.
     */
    public static final class Waypoint {
        private String id;
        private String name;
        private String worldKey;
        private String dimensionKey;
        private double x;
        private double y;
        private double z;
        private int color;
        /**
         * Loaded entries that lack this field keep true, because Gson builds them through the
         * no-arg constructor below.
         */
        private boolean visible = true;

        private Waypoint() {
        }

        private Waypoint(String id, String name, String worldKey, String dimensionKey,
                         double x, double y, double z, int color) {
            this.id = id;
            this.name = name;
            this.worldKey = worldKey;
            this.dimensionKey = dimensionKey;
            this.x = x;
            this.y = y;
            this.z = z;
            this.color = color;
        }

        /**
         * True only for a visible entry whose world and dimension keys both equal the view's.
         */
        private boolean matches(WorldRenderView view) {
            return visible && worldKey.equals(view.worldKey()) && dimensionKey.equals(view.dimensionKey());
        }

        /**
         * Returns the squared distance without a square root. That is enough for the nearest-entry
         * comparison, and renderMarkers takes the root itself.
         */
        private double distanceSquared(double playerX, double playerY, double playerZ) {
            double dx = x - playerX, dy = y - playerY, dz = z - playerZ;
            return dx * dx + dy * dy + dz * dz;
        }

        public String id() { return id; }
        public String name() { return name; }
        public String worldKey() { return worldKey; }
        public String dimensionKey() { return dimensionKey; }
        public double x() { return x; }
        public double y() { return y; }
        public double z() { return z; }
        public int color() { return color; }
        public boolean visible() { return visible; }
    }
}
