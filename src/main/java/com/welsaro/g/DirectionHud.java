/*
 * Draws a compass strip HEAD pixels below the top, with the heading number above it and, when
 * enabled, waypoint dots in that top band. Both render paths pass a yaw to draw. draw normalizes
 * the yaw to a 0–360 heading. It then places a tick every 15 degrees by its signed offset from
 * that heading, at 1.5 pixels per degree, clipped to the strip. The marker and dots come after the
 * clip is lifted, and a runtime error from the dots is reported with throttling rather than ending
 * the frame.
 */
package com.welsaro.g;

/**
 * The direction HUD: your heading as a degree-filled compass strip with cardinal directions. Dots for the
 * waypoints module's waypoints are drawn on it when you're in the world they belong to.
 */
public class DirectionHud extends HudElement {
    private static final int WIDTH = 174;
    private static final int HEAD = 11;
    private static final int STRIP = 22;
    /** Degrees shown either side of the heading. */
    private static final float SPAN = 58;
    private static final String[] POINTS = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};

    private final BooleanSetting showHeading = register(new BooleanSetting("Show Heading", true));
    private final BooleanSetting showNumbers = register(new BooleanSetting("Show Degrees", true));
    private final BooleanSetting showWaypoints = register(new BooleanSetting("Show Waypoints", true));
    private final BooleanSetting background = register(new BooleanSetting("Background", true));
    private final ColorSetting accent = register(new ColorSetting("Marker Color", 0xff9f8cff));

    public DirectionHud() {
        super("Direction HUD", "A compass showing where you're facing", 0.4546875f, 0.02f);
        setIcon('\uEAE8');
    }

    /** Whether the waypoint mod's markers should be drawn on this compass. */
    public boolean showsWaypoints() {
        return showWaypoints.get();
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEAD + STRIP;
    }

    @Override
    public void render(float partialTicks) {
        LocalPlayer player = game().player();
        // With no player the compass shows heading 0, which the POINTS table places at S.
        draw(player == null ? 0 : player.yaw());
    }

    @Override
    public void renderDummy(float partialTicks) {
        // In the editor with no player, a fixed yaw of 200 is used. This puts N 20 degrees left of
        // center, so the preview shows a labeled strip.
        draw(game().player() == null ? 200 : game().player().yaw());
    }

    private void draw(float yaw) {
        // Java's % keeps the sign, so the added 360 and second % fold negatives into range: yaw
        // -90 gives -90, then 270, then 270.
        float heading = ((yaw % 360) + 360) % 360;
        float center = WIDTH / 2f;
        // 174 / 116 = 1.5 pixels per degree, so an offset of ±58 degrees lands exactly on the
        // strip edges.
        float pxPerDegree = WIDTH / (SPAN * 2);
        float top = HEAD;

        if (background.get()) Draw.drawRoundedRect(0, top, WIDTH, STRIP, HudStyle.radius(), 0x8f10192b);

        // Clipping to the strip lets ticks up to 8 degrees past SPAN be drawn and cut at the edge
        // instead of popping in.
        Draw.scissor(0, top, WIDTH, STRIP);
        for (int degree = 0; degree < 360; degree += 15) {
            // Signed shortest offset in [-180, 180): for degree 0 and heading 350, (0 - 350 + 540)
            // % 360 - 180 = 10, so the S label sits 15 pixels right of center.
            float offset = ((degree - heading + 540) % 360) - 180;
            if (Math.abs(offset) > SPAN + 8) continue;
            float x = center + offset * pxPerDegree;
            // Alpha fades with distance from center, with a floor of 12 percent. Offset 0 gives
            // 255 and offset 58 gives 255 × (1 - 58/72) ≈ 49; the floor is 30.
            int alpha = (int) (255 * Math.max(0.12f, 1 - Math.abs(offset) / (SPAN + 14)));
            Draw.drawRect(x - 0.5f, top + 2.5f, 1, 4, Colors.withAlpha(0xffbac2d2, alpha / 2));
            if (degree % 45 == 0) {
                // Every 45 degrees gets a point name: degree 0 maps to S and 180 to N, the same
                // frame used for waypoint bearings.
                String point = POINTS[(degree / 45) % 8];
                Text.draw(point, x - Text.getWidth(point) / 2f, top + STRIP - 9, Colors.withAlpha(0xffffffff, alpha), true);
            } else if (showNumbers.get()) {
                String label = Integer.toString(degree);
                Text.draw(label, x - Text.getWidth(label) / 2f, top + STRIP - 8, Colors.withAlpha(0xffc2c8d7, alpha), true);
            }
        }
        // The clip is lifted here because the pointer and the dots are drawn above the strip, in
        // the HEAD band.
        Draw.endScissor();

        // The center marker: a line through the strip plus a little arrow over it.
        Draw.drawRect(center - 0.5f, top + 1, 1, STRIP - 2, Colors.withAlpha(accent.get(), 220));
        drawPointer(center, top, accent.get());

        if (showWaypoints.get()) {
            try {
                drawWaypointDots(heading, center, pxPerDegree);
            } catch (RuntimeException ex) {
                // Reports at most once per 15 seconds under the key "dir-dots", since this code
                // runs every frame.
                DebugLog.notifyThrottled("dir-dots", "Direction HUD", "waypoint dots error: " + ex, 15_000);
            }
        }

        if (showHeading.get()) {
            // Rounding can give 360 (heading 359.6 rounds to 360), which % 360 turns back into 0.
            String label = Integer.toString(Math.round(heading) % 360);
            Text.draw(label, center - Text.getWidth(label) / 2f, 0, 0xffffffff, true);
        }
    }

    /** The little triangle pointing down at the center of the strip. */
    private static void drawPointer(float center, float top, int color) {
        Draw.drawRect(center - 2.5f, top - 3, 5, 1, color);
        Draw.drawRect(center - 1.5f, top - 2, 3, 1, color);
        Draw.drawRect(center - 0.5f, top - 1, 1, 1, color);
    }

    private void drawWaypointDots(float heading, float center, float pxPerDegree) {
        // Dots need all of these: a world, an enabled Waypoints module, a player and a world view.
        // If any one is missing, no dots are drawn and nothing is reported.
        if (!game().inWorld()) return;
        Waypoints waypoints = Client.INSTANCE.getModuleManager().get(Waypoints.class);
        LocalPlayer player = game().player();
        if (waypoints == null || !waypoints.isEnabled() || player == null) return;
        WorldRenderView world = game().worldRenderView(0);
        if (world == null) return;

        float y = 7;
        for (Waypoints.Waypoint waypoint : waypoints.getWaypoints()) {
            // Only visible waypoints of the current world and dimension are marked.
            if (!waypoint.visible() || !waypoint.worldKey().equals(world.worldKey())
                    || !waypoint.dimensionKey().equals(world.dimensionKey())) continue;
            double dx = waypoint.x() - player.x();
            double dz = waypoint.z() - player.z();
            // A waypoint at the player's exact x and z has no direction, so it gets no dot.
            if (dx == 0 && dz == 0) continue;
            // A waypoint due +z (dx 0, dz > 0) gives atan2(0, dz) = 0, the S mark. One due -x
            // gives 90, the W mark.
            float bearing = (float) ((Math.toDegrees(Math.atan2(-dx, dz)) % 360 + 360) % 360);
            float offset = ((bearing - heading + 540) % 360) - 180;
            // Clamp to the strip edge so a far-off waypoint still pins itself there.
            offset = Math.max(-SPAN, Math.min(SPAN, offset));
            float x = center + offset * pxPerDegree;
            // Clamping the offset to ±58 still gives an x of 0 or 174, so x is pulled in 3 pixels
            // to keep the 2.3-radius dot inside the element.
            x = Math.max(3, Math.min(WIDTH - 3, x));
            // OR-ing in a full alpha byte makes the waypoint's color opaque whatever its top byte
            // held; a white core is drawn over it.
            Draw.drawCircle(x, y, 2.3f, 0xff000000 | waypoint.color());
            Draw.drawCircle(x, y, 1, 0xffffffff);
        }
    }
}
