/*
 * Draws the sidebar scoreboard as a rounded panel at the right edge of the screen. render measures
 * the title and up to MAX_ROWS lines in unscaled units to size the panel, computes a screen
 * position from the scaled size, then draws title, optional separator and rows inside a pushed
 * matrix translated to that position and scaled by the Scale setting. Layout is sized once per
 * call, so the widths measured first must match what is drawn afterwards.
 */
package com.welsaro.g;

import java.util.List;

/**
 * A cleaner replacement for the sidebar scoreboard — rounded corners, a
 * translucent fill, and optionally the red score numbers hidden.
 */
public class ScoreboardOverlay extends Module {

    private static final int MAX_ROWS = 15;
    /**
     * Height of one text row in unscaled units; the title also takes one ROW.
     */
    private static final int ROW = 9;
    private static final int PADDING = 4;
    private static final int TITLE_GAP = 4;

    private final NumberSetting scale = register(new NumberSetting("Scale", 1.0, 0.5, 1.5, 0.05));
    private final NumberSetting radius = register(new NumberSetting("Corner Radius", 5, 0, 10, 0.5));
    private final ColorSetting background = register(new ColorSetting("Background", 0x66000000));
    private final BooleanSetting hideNumbers = register(new BooleanSetting("Hide Red Numbers", false));
    private final BooleanSetting textShadow = register(new BooleanSetting("Text Shadow", false));
    private final BooleanSetting separator = register(new BooleanSetting("Title Separator", true));

    public ScoreboardOverlay() {
        super("Scoreboard", "A rounded, cleaner sidebar scoreboard", Category.VISUAL);
        setIcon('\uEADA');
        setDefaultEnabled(true);
    }

    public void render(Sidebar scoreboard, int screenWidth, int screenHeight) {
        List<Sidebar.Line> lines = scoreboard.getLines();
        // Lines beyond MAX_ROWS are neither measured nor drawn.
        int rows = Math.min(MAX_ROWS, lines.size());

        String title = scoreboard.getTitle();
        // Widest line, not just the title's.
        int width = Text.getWidth(title);
        for (int i = 0; i < rows; i++) {
            Sidebar.Line line = lines.get(i);
            int rowWidth = Text.getWidth(line.getName());
            if (!hideNumbers.get() && !line.getScore().isEmpty()) {
                // A shown score adds its own width plus a 2×PADDING gap after the name.
                rowWidth += PADDING * 2 + Text.getWidth(line.getScore());
            }
            width = Math.max(width, rowWidth);
        }
        width += PADDING * 2;
        // Title row, top and bottom padding, the rows and the title gap; with 3 rows: 9 + 8 + 27 +
        // 4 - 1 = 47.
        float height = ROW + PADDING * 2 + rows * ROW + TITLE_GAP - 1;

        float factor = scale.getFloat();
        // Right-aligned with a 2 px margin, using the scaled width since the scale is applied only
        // after translating.
        float vanillaX = screenWidth - width * factor - 2;
        // Vertically centred, then shifted down by a sixth of the scaled rows' height; 3 rows at
        // scale 1 move it down 4.5 px.
        float vanillaY = (screenHeight - height * factor) / 2f
                + rows * ROW * factor / 6f;

        // Everything until popMatrix is drawn in panel-local, unscaled coordinates; push and pop
        // must stay paired.
        Draw.pushMatrix();
        Draw.translate(vanillaX, vanillaY);
        Draw.scale(factor, factor);

        Draw.drawRoundedRect(0, 0, width, height, radius.getFloat(), background.get());

        Text.drawCentered(title, width / 2f, PADDING, 0xFFFFFFFF, textShadow.get());
        if (separator.get()) {
            Draw.drawRect(PADDING, ROW + PADDING + 1.5f, width - PADDING * 2, 0.5f,
                    Colors.withAlpha(0xFF9F8CFF, 90));
        }

        // The first row starts below the title row plus double padding.
        float rowY = ROW + PADDING * 2;
        for (int i = 0; i < rows; i++) {
            Sidebar.Line line = lines.get(i);
            Text.draw(line.getName(), PADDING, rowY, 0xFFFFFFFF, textShadow.get());
            if (!hideNumbers.get() && !line.getScore().isEmpty()) {
                // Scores are right-aligned against the inner padding, matching the extra width
                // reserved for them when measuring.
                float scoreX = width - PADDING - Text.getWidth(line.getScore());
                Text.draw(line.getScore(), scoreX, rowY, 0xFFFFFFFF, textShadow.get());
            }
            rowY += ROW;
        }

        Draw.popMatrix();
    }
}
