/*
 * Draws the player's block coordinates and facing as label/value rows on an optional rounded
 * background. The rows are built once per HUD frame and reused by getWidth, getHeight and render,
 * which all ask for them in the same frame. When the HUD editor is open or there is no player,
 * fixed sample values are shown instead.
 */
package com.welsaro.g;

public class CoordinatesHud extends HudElement {

    /**
     * Ordered so that index 0 is yaw 0 and each further index is a quarter turn; the formula in
     * buildLines relies on this order.
     */
    private static final String[] DIRECTIONS =
            {"South (+Z)", "West (-X)", "North (-Z)", "East (+X)"};

    private final BooleanSetting background = register(new BooleanSetting("Background", true));
    private final BooleanSetting showDirection = register(new BooleanSetting("Show Direction", true));
    private final ColorSetting labelColor = register(new ColorSetting("Label Color", 0xFF9F8CFF));
    private final ColorSetting valueColor = register(new ColorSetting("Value Color", -1));

    public CoordinatesHud() {
        super("Coordinates", "Displays your position and facing", 0.005f, 0.22f);
        setIcon('\uEAE8');
    }

    /**
     * Cache key for the row list: the HUD frame counter plus whether sample values were requested.
     */
    private long linesFrame = -1;
    private boolean linesDummy;
    private java.util.List<String[]> lines;

    private java.util.List<String[]> getLines(boolean dummy) {
        long frame = HudElement.frameId();
        // Rebuilds when nothing is cached, when a new frame has started, or when the editor state
        // has flipped within the same frame.
        if (lines == null || frame != linesFrame || dummy != linesDummy) {
            linesFrame = frame;
            linesDummy = dummy;
            lines = buildLines(dummy);
        }
        return lines;
    }

    private java.util.List<String[]> buildLines(boolean dummy) {
        java.util.List<String[]> out = new java.util.ArrayList<>();
        LocalPlayer player = game().player();
        if (dummy || player == null) {
            out.add(new String[]{"X: ", "128"});
            out.add(new String[]{"Y: ", "64"});
            out.add(new String[]{"Z: ", "-256"});
            if (showDirection.get()) {
                out.add(new String[]{"F: ", DIRECTIONS[2]});
            }
            return out;
        }

        // Math.floor before the cast makes negative positions round down, so -0.5 shows as -1,
        // matching the block the player is in.
        out.add(new String[]{"X: ", String.valueOf((int) Math.floor(player.x()))});
        out.add(new String[]{"Y: ", String.valueOf((int) Math.floor(player.y()))});
        out.add(new String[]{"Z: ", String.valueOf((int) Math.floor(player.z()))});
        if (showDirection.get()) {
            // Rounds yaw to the nearest quarter turn; "& 3" wraps negatives and turns past 360.
            // For example, yaw 95 gives floor(1.56) = 1 (West), and yaw -90 gives floor(-0.5) =
            // -1, and -1 & 3 = 3 (East).
            int index = (int) Math.floor(player.yaw() * 4f / 360f + 0.5) & 3;
            out.add(new String[]{"F: ", DIRECTIONS[index]});
        }
        return out;
    }

    @Override
    public int getWidth() {
        int textWidth = 0;
        for (String[] line : getLines(isEditorOpen())) {
            int width = Text.getWidth(line[0] + line[1]);
            if (width > textWidth) {
                textWidth = width;
            }
        }
        // The 4-pixel text inset on the left is matched on the right.
        return textWidth + 8;
    }

    @Override
    public int getHeight() {
        // Each row is 10 pixels tall, and 6 pixels are added for the top inset of 4 plus 2 below,
        // so four rows give 46.
        return getLines(isEditorOpen()).size() * 10 + 6;
    }

    @Override
    public void render(float partialTicks) {
        if (background.get()) {
            Draw.drawRoundedRect(0, 0, getWidth(), getHeight(),
                    HudStyle.radius(), 0x6F000000);
        }

        int y = 4;
        for (String[] line : getLines(isEditorOpen())) {
            Text.draw(line[0], 4, y, labelColor.get(), true);
            // The value starts where the label ends, so the label and value render as one string
            // in two colours.
            Text.draw(line[1], 4 + Text.getWidth(line[0]), y, valueColor.get(), true);
            y += 10;
        }
    }
}
