/*
 * Keeps a short world-space history of each projectile and draws it as fading screen-space lines
 * on every 2D render. Each frame, render first appends the current positions to per-id trails,
 * then projects and draws every trail, then dropStale prunes trails whose projectile has been gone
 * for more than FORGET_MS. The trails map is the only state; render, dropStale and onDisable all
 * share it. While a screen is open, points are still recorded and stale trails still pruned, but
 * nothing is drawn.
 */
package com.welsaro.g;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Draws a fading, colourful trail behind projectiles so they are easy to
 * spot and follow.
 *
 * <p>Points are recorded in world space and projected to the screen through
 * the shared {@link WorldRenderView} each frame.
 */
public class ProjectileTrail extends Module {

    /** A trail keeps drawing this long after we stop seeing the projectile. */
    private static final long FORGET_MS = 700;

    private final ColorSetting colour = register(new ColorSetting("Colour", 0xFF4DD0E1));
    private final BooleanSetting rainbow = register(new BooleanSetting("Rainbow", false));
    private final NumberSetting width = register(new NumberSetting("Width", 2.0, 1.0, 6.0, 0.5));
    /**
     * Caps the number of points kept per trail; older points fall off the tail as new ones arrive.
     */
    private final NumberSetting length = register(new NumberSetting("Length", 24, 4, 60, 1));
    private final BooleanSetting fade = register(new BooleanSetting("Fade Tail", true));

    /**
     * Keyed by projectile id; insertion order means trails are drawn in the order their
     * projectiles were first seen.
     */
    private final Map<Integer, Trail> trails = new LinkedHashMap<>();

    public ProjectileTrail() {
        super("Projectile Trail", "Draws a colourful trail behind arrows and thrown items", Category.VISUAL);
        setIcon('\uEB1E');
    }

    @Override
    public void onDisable() {
        // Dropping all trails here means re-enabling never draws lines from projectiles seen
        // before.
        trails.clear();
    }

    @Subscribe
    public void onRender2D(Render2DEvent event) {
        // A RuntimeException here goes to DebugLog.notifyThrottled instead of escaping the render event.
        try {
            // The view may be null, which render treats as having nothing to draw.
            render(game().worldRenderView(event.getPartialTicks()));
        } catch (RuntimeException e) {
            DebugLog.notifyThrottled("trail-render", "Projectile Trail",
                    "render error: " + e, 15000L);
        }
    }

    private void render(WorldRenderView view) {
        if (view == null || !game().inWorld()) {
            // Without a view or a world, every trail is discarded so ids from a previous world
            // cannot carry over.
            trails.clear();
            return;
        }
        long now = System.currentTimeMillis();
        int maxPoints = length.getInt();

        // Ids present this frame; dropStale keeps any trail whose id is in this set.
        Set<Integer> seen = new HashSet<>();
        for (EntityPosition projectile : game().projectiles()) {
            seen.add(projectile.id);
            Trail trail = trails.get(projectile.id);
            if (trail == null) {
                trail = new Trail();
                trails.put(projectile.id, trail);
            }
            trail.lastSeen = now;

            // Only record a new point when the projectile actually moved.
            double[] last = trail.points.peekFirst();
            // The squared-distance threshold 0.0004 means a move of more than 0.02 units; a
            // projectile resting in place adds no duplicate points.
            if (last == null || sq(last[0] - projectile.x, last[1] - projectile.y,
                    last[2] - projectile.z) > 0.0004) {
                trail.points.addFirst(new double[]{projectile.x, projectile.y, projectile.z});
                // Points are newest-first, so trimming from the back removes the oldest; if Length
                // was lowered, several are removed in one frame.
                while (trail.points.size() > maxPoints) {
                    trail.points.removeLast();
                }
            }
        }

        // Recording above still runs while a screen is open, so trails stay continuous when it
        // closes.
        if (game().isScreenOpen()) {
            dropStale(now, seen);
            return;
        }

        float stroke = width.getFloat();
        boolean fading = fade.get();
        int baseAlpha = colour.getAlpha();

        for (Trail trail : trails.values()) {
            // Fade the whole trail out once its projectile is gone, so it
            // doesn't just pop off the screen.
            float presence = 1f - (float) (now - trail.lastSeen) / FORGET_MS;
            // A projectile seen this frame has presence 1; one last seen 350 ms ago gets 1 -
            // 350/700 = 0.5, and at 700 ms or more the trail is skipped.
            presence = Math.min(1f, Math.max(0f, presence));
            if (presence <= 0f) {
                continue;
            }

            double[] previous = null;
            int index = 0;
            int total = trail.points.size();
            WorldRenderView.ScreenPoint previousScreen = null;
            for (double[] point : trail.points) {
                WorldRenderView.ScreenPoint screen = view.project(point[0], point[1], point[2]);
                if (previous != null && previousScreen != null && screen != null) {
                    // Older segments fade out towards the tail.
                    float underTail = fading && total > 1 ? 1f - index / (float) total : 1f;
                    int alpha = Math.round(baseAlpha * presence * underTail);
                    // Segments at alpha 3 or below are skipped rather than drawn.
                    if (alpha > 3) {
                        // In rainbow mode chroma gets an offset of 120 per point index, so each
                        // segment gets its own colour.
                        int colour = rainbow.get()
                                ? Colors.chroma(index * 120L, 1f, 1f) : this.colour.get();
                        Draw.drawLine(previousScreen.x, previousScreen.y,
                                screen.x, screen.y, stroke, Colors.withAlpha(colour, alpha));
                    }
                }
                previous = point;
                previousScreen = screen;
                index++;
            }
        }
        dropStale(now, seen);
    }

    private void dropStale(long now, Set<Integer> seen) {
        Iterator<Map.Entry<Integer, Trail>> iterator = trails.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Trail> entry = iterator.next();
            // Only trails both absent this frame and unseen for longer than FORGET_MS are removed.
            if (!seen.contains(entry.getKey()) && now - entry.getValue().lastSeen > FORGET_MS) {
                iterator.remove();
            }
        }
    }

    /**
     * Squared length, compared against a squared threshold so no square root is needed.
     */
    private static double sq(double x, double y, double z) {
        return x * x + y * y + z * z;
    }

    /**
     * Per-projectile state: points holds {x, y, z} arrays newest-first, lastSeen is the wall-clock
     * time in ms of the last frame the projectile was present.
     */
    private static final class Trail {
        private final Deque<double[]> points = new ArrayDeque<>();
        private long lastSeen;
    }
}
