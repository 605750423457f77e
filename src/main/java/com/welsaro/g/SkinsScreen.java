/*
 * Draws a two-panel skin browser each frame and sends mouse input back to the same regions. render
 * calls drawPreview and then drawLibrary, and both derive every rectangle from the screen size
 * through the layout helpers. mouseClicked calls those helpers again, so its hit tests line up
 * with what was drawn. The fields selected, yaw and the scroll values carry state across frames:
 * clicks set selected, drawPreview reads it and advances yaw, and drawLibrary recomputes
 * maxScroll, which mouseScrolled then clamps against. Library data, textures and applying a skin
 * all go through the SkinManager returned by skins().
 */
package com.welsaro.g;

import java.util.List;

/**
 * Two-panel Skins screen.
 *
 * <ul>
 *   <li><b>Left:</b> a turntable preview of the skin being
 *       browsed (or the current skin), with a spin toggle and
 *       the apply action.</li>
 *   <li><b>Right:</b> the local skin library as a scrollable
 *       grid of cards with per-card classic/slim toggles and a
 *       flat front render.</li>
 * </ul>
 */
public class SkinsScreen extends Screen {

    private static final float GAP = 6.0F;
    private static final float HEADER = 40.0F;
    /** Card geometry. */
    private static final float CARD_WIDTH = 64.0F;
    private static final float CARD_HEIGHT = 96.0F;
    private static final float CARD_GAP = 6.0F;
    private static final float PAD = 10.0F;

    /**
     * Eases the drawn scroll offset toward scrollTarget. drawLibrary sets its target and reads
     * update() each frame, while mouseClicked reads getValue(), so clicks land on cards where they
     * were drawn.
     */
    private final FadeAnimation scrollAnimation = new FadeAnimation(0.0F, 14.0F);
    /**
     * Wanted grid offset in pixels. Both mouseScrolled and drawLibrary keep it within
     * 0..maxScroll, and drawLibrary does so every frame, so a shrinking library pulls it back.
     */
    private float scrollTarget;
    /**
     * Largest scroll offset, recomputed only in drawLibrary. It is 0 until the first frame, so
     * scrolling before then has no effect.
     */
    private float maxScroll;

    /** Live turntable angle and drag state. */
    private float yaw = -25.0F;
    private boolean spinning = true;
    private boolean dragging;
    /**
     * Mouse x at the last drag step; each frame turns only the movement since then into rotation.
     */
    private int dragX;
    /**
     * Time of the previous preview frame, used to turn the spin speed into a per-frame step.
     */
    private long lastFrame = System.nanoTime();

    /**
     * The skin being previewed on the left, or null to preview
     * the player's current live skin.
     */
    private SkinManager.Skin selected;

    /** Double-click tracking: apply the skin clicked twice. */
    private SkinManager.Skin lastClicked;
    /**
     * Millisecond time of the last card click, compared against a 350 ms window for double-clicks.
     */
    private long lastClick;

    /** Select the first library skin on the next frame. */
    private boolean previewFirst;

    public SkinsScreen() {
        // Opens on the player's current skin.
    }

    /**
     * Opens with the first library skin already previewed.
     */
    public SkinsScreen(boolean previewFirst) {
        // drawPreview consumes the flag once the library holds at least one skin.
        this.previewFirst = previewFirst;
    }

    private static SkinManager skins() {
        return Client.INSTANCE.getSkinManager();
    }

    @Override
    public void init() {
        skins().createDemoLibrary();
        skins().refresh();
    }

    // ----------------------------------------------------------------------
    // Layout
    // ----------------------------------------------------------------------

    private float totalWidth() {
        // The panel pair is the screen width minus a 12 px margin per side, capped at 520. On an
        // 854 px wide screen that is min(830, 520) = 520.
        return Math.min(width - 24, 520);
    }

    private float panelHeight() {
        // Uses the same margin vertically, capped at 300. A 480 px tall screen gives 300, so
        // panelY is (480 - 300) / 2 = 90.
        return Math.min(height - 24, 300);
    }

    private float leftX() {
        return (width - totalWidth()) / 2.0F;
    }

    private float panelY() {
        return (height - panelHeight()) / 2.0F;
    }

    private float leftWidth() {
        // The preview panel takes 34% of the total, up to 150 px. At 520 total, 176.8 is capped to
        // 150, leaving rightWidth 520 - 150 - 6 = 364.
        return Math.min(150.0F, totalWidth() * 0.34F);
    }

    private float rightX() {
        return leftX() + leftWidth() + GAP;
    }

    private float rightWidth() {
        return totalWidth() - leftWidth() - GAP;
    }

    private float gridX() {
        return rightX() + PAD;
    }

    private float gridY() {
        return panelY() + HEADER + GAP;
    }

    private float gridWidth() {
        return rightWidth() - PAD * 2.0F;
    }

    private float gridHeight() {
        // The grid runs from gridY to 8 px above the panel bottom; with panelY 90 that is 382 -
        // 136 = 246.
        return (panelY() + panelHeight() - PAD * 0.8F) - gridY();
    }

    private int columns() {
        // Counts how many minimum-width cards and gaps fit, adding back the one trailing gap. A
        // 344 px grid gives (344 + 6) / 70 = 5 columns, and the result is never below 1.
        return Math.max(1, (int) ((gridWidth() + CARD_GAP) / (CARD_WIDTH + CARD_GAP)));
    }

    private float cardWidth() {
        int columns = columns();
        // Stretches cards so the columns and the gaps between them fill the grid exactly: 5
        // columns in 344 px give (344 - 24) / 5 = 64.
        return (gridWidth() - (columns - 1) * CARD_GAP) / columns;
    }

    private float applyY() {
        // The 20 px apply button sits 30 px above the panel bottom. The spin toggle and the
        // preview drag area are placed relative to it.
        return panelY() + panelHeight() - 30.0F;
    }

    // ----------------------------------------------------------------------
    // Rendering
    // ----------------------------------------------------------------------

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // In a world the game stays visible under a translucent black wash; otherwise the menu
        // background is drawn.
        if (inWorld()) {
            Draw.drawRect(0, 0, width, height, 0x90000000);
        } else {
            Draw.drawMenuBackground(width, height);
        }
        drawPreview(mouseX, mouseY);
        drawLibrary(mouseX, mouseY);
        // Called after both panels, so whatever the base class draws lands on top of them.
        super.render(mouseX, mouseY, partialTicks);
    }

    /** Draw a flat skin render from its texture parts. */
    private static void drawSkin(Texture texture, boolean slim, boolean cape,
                                 float cx, float top, float size, float alpha) {
        // Each part row gives a texture pixel x, y, width and height on a 64 px sheet, then its x
        // and y offsets in a figure 32 units tall. alpha scales only horizontal sizes and offsets.
        // With size 52, unit is 1.625 and the 16-unit-wide figure spans 26 px, so baseX = cx - 13.
        float unit = size / 32.0F;
        float baseX = cx - 16.0F * unit * alpha / 2.0F;
        for (int[] part : SkinImages.parts(slim, cape)) {
            Draw.drawTexture(texture, baseX + part[4] * unit * alpha, top + part[5] * unit,
                    part[2] * unit * alpha, part[3] * unit,
                    part[0] / 64.0F, part[1] / 64.0F,
                    (part[0] + part[2]) / 64.0F, (part[1] + part[3]) / 64.0F);
        }
    }

    private void drawPreview(int mouseX, int mouseY) {
        float x = leftX();
        float y = panelY();
        float width = leftWidth();
        Widgets.drawPanel(x, y, width, panelHeight());

        // Gradient title row
        Draw.drawRoundedGradient(x, y, width, HEADER, 8.0F, 0xFF7C5CFF, 0xFF5B3FD9);
        // This square strip covers the bottom 8 px of the header and hides its rounded lower
        // corners, so the title row meets the panel body flat.
        Draw.drawRect(x, y + HEADER - GAP - 2.0F, width, 8.0F, 0xFF5B3FD9);
        Logo.draw(x + 8.0F, y + 8.0F, 24.0F);
        Fonts.bold(10.0F).drawString("WELSARO", x + 36.0F, y + 9.5F, 0xFFFFFFFF);
        Fonts.medium(6.5F).drawString("Skins", x + 36.0F, y + 22.0F, 0xD0FFFFFF);

        // Waits for the first frame that has a library entry. The flag stays set while the library
        // is empty and is cleared once index 0 is chosen.
        if (previewFirst && selected == null && !skins().getLibrary().isEmpty()) {
            selected = skins().getLibrary().get(0);
            previewFirst = false;
        }
        SkinManager.Skin active = skins().getCurrent();
        SkinManager.Skin shown = selected != null ? selected : active;
        Fonts.semibold(6.5F).drawCentered(selected != null ? "PREVIEW" : "CURRENT SKIN",
                x + width / 2.0F, y + HEADER + GAP, 0xFF6E6C80);
        // With no selection, the shown name is the session's name, or "You" when there is no
        // session.
        String displayedName = selected != null
                ? selected.getName()
                : (Client.platform().session() != null ? Client.platform().session().getName() : "You");
        SmoothFont nameFont = Fonts.bold(10.0F);
        nameFont.drawCentered(nameFont.trim(displayedName, width - 16.0F), x + width / 2.0F,
                y + HEADER + GAP + 10.0F, 0xFFFFFFFF);

        // Model stage
        float stageTop = y + HEADER + 32.0F;
        float applyBottom = applyY() - 8.0F;
        // The stage leaves 18 px above applyBottom for the spin toggle. With panelY 90 and height
        // 300, applyY is 360, stageTop 162 and stageHeight 352 - 162 - 18 = 172.
        float stageHeight = applyBottom - stageTop - 18.0F;
        float cx = x + width / 2.0F;
        Draw.drawCircle(cx, stageTop + stageHeight / 2.0F, Math.min(width, stageHeight) * 0.42F,
                Colors.withAlpha(0xFF7C5CFF, 26));
        Draw.drawRoundedRect(cx - 26.0F, stageTop + stageHeight - 3.0F, 52.0F, 6.0F, 3.0F, 0x40000000);

        // Turntable motion
        long now = System.nanoTime();
        // Frame time is capped at 0.1 s, so at 35 degrees per second a stall advances the spin by
        // at most 3.5 degrees.
        float dt = Math.min(0.1F, (now - lastFrame) / 1.0E9F);
        lastFrame = now;
        // Dragging overrides spinning: each pixel of horizontal mouse movement turns the model 1.8
        // degrees.
        if (dragging) {
            yaw += (mouseX - dragX) * 1.8F;
            dragX = mouseX;
        } else if (spinning) {
            yaw += dt * 35.0F;
        }
        // Keeps yaw within (-360, 360). Java's remainder keeps the sign, so a leftward drag can
        // leave it negative.
        yaw %= 360.0F;

        if (shown != null) {
            // Model height is limited by both the stage and the panel width. At width 150 and
            // stageHeight 172 that is min(166, 228) = 166, centred vertically on the stage.
            float height = Math.min(stageHeight - 6.0F, (width - 30.0F) * 1.9F);
            Draw.drawSkinModel(skins().texture(shown), shown.isSlim(), cx,
                    stageTop + (stageHeight - height) / 2.0F, height, yaw, -6.0F);
        } else {
            // With no skin to show, draws an icon plus the manager's status text, or "Default
            // skin" when the status is null.
            Fonts.icons(26.0F).drawIcon('\uEB4D', cx, stageTop + stageHeight / 2.0F - 6.0F, 0x40FFFFFF);
            drawWrapped(skins().getStatus() != null ? skins().getStatus() : "Default skin",
                    cx, stageTop + stageHeight / 2.0F + 14.0F, width - 24.0F);
        }

        // Spin toggle
        float togglesY = applyY() - 22.0F;
        drawSmallButton("skins-turn", '\uEB15', spinning ? "Stop" : "Spin", cx - 26.0F, togglesY, 52.0F, mouseX, mouseY, false);

        // Apply action
        boolean canApply = selected != null && !skins().isBusy();
        String buttonText = skins().isBusy() ? "Uploading..." : (selected != null ? "Use this skin" : "Pick a skin");
        boolean applyHovered = canApply && hovered(mouseX, mouseY, x + PAD, applyY(), width - PAD * 2.0F, 20.0F);
        ButtonRenderer.drawBackground("skins-apply", x + PAD, applyY(), width - PAD * 2.0F, 20.0F,
                canApply ? ButtonRenderer.Style.ACCENT : ButtonRenderer.Style.DEFAULT, applyHovered, canApply);
        ButtonRenderer.drawLabel("skins-apply", buttonText, '\uEA5E', x + PAD, applyY(), width - PAD * 2.0F, 20.0F,
                canApply ? ButtonRenderer.Style.ACCENT : ButtonRenderer.Style.DEFAULT, canApply);
    }

    private void drawWrapped(String text, float cx, float top, float maxWidth) {
        SmoothFont font = Fonts.regular(6.5F);
        StringBuilder line = new StringBuilder();
        float lineY = top;
        for (String word : text.split(" ")) {
            // Greedy wrap: words join the current line until it would exceed maxWidth. The line is
            // then drawn and the word starts the next line, 9 px lower.
            String trial = line.length() == 0 ? word : line + " " + word;
            // The non-empty check keeps a single over-wide word on a line of its own instead of
            // drawing an empty line first.
            if (font.getWidth(trial) > maxWidth && line.length() > 0) {
                font.drawCentered(line.toString(), cx, lineY, 0xFF6E6C80);
                lineY += 9.0F;
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(trial);
            }
        }
        // Flushes the last line, which the loop itself never draws.
        font.drawCentered(line.toString(), cx, lineY, 0xFF6E6C80);
    }

    /**
     * Compact button with a leading icon. {@code primary} tints
     * its hover colour red.
     */
    private void drawSmallButton(String id, char icon, String label,
                                 float x, float y, float width, int mouseX, int mouseY, boolean primary) {
        float hover = ButtonRenderer.hover(id, hovered(mouseX, mouseY, x, y, width, 16.0F));
        Draw.drawRoundedRect(x, y, width, 16.0F, 6.0F,
                Colors.interpolate(0xFF1C1A26, primary ? Colors.withAlpha(0xFFE5484D, 160) : 0xFF2A2638, hover));
        int tint = Colors.interpolate(0xFFB4B2C2, 0xFFFFFFFF, hover);

        SmoothFont labelFont = Fonts.medium(7.0F);
        // Measures the icon (7.5) plus a 2.5 px gap plus the label width, so the two centre as one
        // block in the button.
        float innerWidth = 7.5F + 2.5F + labelFont.getWidth(label);
        float innerX = x + (width - innerWidth) / 2.0F;
        Fonts.icons(7.5F).drawIcon(icon, innerX + 3.5F, y + 8.0F, tint);
        labelFont.drawVCentered(label, innerX + 10.0F, y + 8.5F, tint);
    }

    /** Width of a small button sized to its label. */
    private float smallButtonWidth(String label) {
        // drawLibrary and mouseClicked both size header buttons with this, so the drawn and
        // clickable widths stay equal.
        return Fonts.medium(7.0F).getWidth(label) + 20.0F;
    }

    private void drawLibrary(int mouseX, int mouseY) {
        float x = rightX();
        float y = panelY();
        float width = rightWidth();
        Widgets.drawPanel(x, y, width, panelHeight());

        List<SkinManager.Skin> library = skins().getLibrary();
        Fonts.bold(12.0F).drawString("Skins", x + PAD + 2.0F, y + 8.0F, 0xFFFFFFFF);
        Fonts.regular(7.0F).drawString(library.size() + (library.size() == 1 ? " skin" : " skins") + " in your library",
                x + PAD + 2.0F, y + 23.0F, 0xFF6E6C80);

        // Close button, then the header actions that sit to
        // its left: folder · refresh · reset.
        Widgets.drawClose("skins-close", x + width - PAD - 18.0F + 4.0F, y + 11.0F, mouseX, mouseY);
        // Header buttons are laid out right to left from the close button, each shifted left by
        // its width plus 4 px. Folder ends up rightmost and Default leftmost, and mouseClicked
        // walks the same sequence.
        float trailingX = x + width - PAD - 18.0F;
        for (String[] button : headerButtons()) {
            float buttonWidth = smallButtonWidth(button[1]);
            trailingX -= buttonWidth + 4.0F;
            drawSmallButton("skins-" + button[0], button[2].charAt(0), button[1], trailingX, y + 12.0F,
                    buttonWidth, mouseX, mouseY, "reset".equals(button[0]));
        }
        Draw.drawRect(x + PAD * 0.8F, y + HEADER - 0.5F, width - PAD * 1.6F, 0.5F, 0x1CFFFFFF);

        // Card grid
        int columns = columns();
        float cardWidth = cardWidth();
        // Ceiling division: 12 skins in 5 columns give 3 rows.
        int rows = (library.size() + columns - 1) / columns;
        // Content height is the rows of cards with gaps, minus the trailing gap, plus the 4 px top
        // inset. For 3 rows in a 246 px grid: 306 - 6 + 4 - 246 = 58.
        maxScroll = Math.max(0.0F, rows * (CARD_HEIGHT + CARD_GAP) - CARD_GAP + PAD * 0.4F - gridHeight());
        // Re-clamped every frame because the library or the window size may have changed since the
        // last scroll.
        scrollTarget = Math.max(0.0F, Math.min(maxScroll, scrollTarget));
        scrollAnimation.setTarget(scrollTarget);
        float scroll = scrollAnimation.update();

        boolean inGrid = hovered(mouseX, mouseY, gridX(), gridY(), gridWidth(), gridHeight());
        Draw.scissor(gridX() - 2.0F, gridY(), gridWidth() + 4.0F, gridHeight());
        for (int i = 0; i < library.size(); i++) {
            float cardX = gridX() + (i % columns) * (cardWidth + CARD_GAP);
            float cardY = gridY() + PAD * 0.4F + (i / columns) * (CARD_HEIGHT + CARD_GAP) - scroll;
            // Skips cards lying wholly above or below the grid; partly visible cards are drawn and
            // clipped by the scissor.
            if (cardY + CARD_HEIGHT < gridY() || cardY > gridY() + gridHeight()) {
                continue;
            }
            // Outside the grid, mouseX becomes -1, an x left of every card, so cards hidden by the
            // scissor show no hover.
            drawCard(library.get(i), cardX, cardY, cardWidth, inGrid ? mouseX : -1, mouseY);
        }
        Draw.endScissor();

        if (library.isEmpty()) {
            float emptyX = gridX() + gridWidth() / 2.0F;
            float emptyY = gridY() + gridHeight() / 2.0F;
            Draw.drawCircle(emptyX, emptyY - 14.0F, 14.0F, 0xFF1C1A26);
            Fonts.icons(13.0F).drawIcon('\uEE9A', emptyX, emptyY - 14.0F, 0xFF6E6C80);
            Fonts.semibold(8.5F).drawCentered("Your library is empty", emptyX, emptyY + 6.0F, 0xFFB4B2C2);
            Fonts.regular(6.5F).drawCentered("Add skins in the launcher's Skins tab, or drop PNGs in the folder.",
                    emptyX, emptyY + 18.0F, 0xFF6E6C80);
        }

        if (maxScroll > 0.0F) {
            float barHeight = gridHeight() - 8.0F;
            // Handle length follows the visible share of the content, with a 20 px minimum. With a
            // 238 px bar and maxScroll 58 it is 238 * 238 / 296, about 191, and it travels the
            // remaining 47 px as scroll goes from 0 to maxScroll.
            float handleHeight = Math.max(20.0F, barHeight * barHeight / (barHeight + maxScroll));
            float handleY = gridY() + 4.0F + (barHeight - handleHeight) * (scroll / maxScroll);
            Draw.drawRoundedRect(x + width - 5.0F, handleY, 2.0F, handleHeight, 1.0F, 0x50FFFFFF);
        }
    }

    /**
     * Each row holds an id, a label and an icon. The id forms the hover key and selects the click
     * action, and "reset" gets the red hover.
     */
    private static String[][] headerButtons() {
        return new String[][]{
                {"folder", "Folder", String.valueOf('\uEAAD')},
                {"refresh", "Refresh", String.valueOf('\uEB13')},
                {"reset", "Default", String.valueOf('\uEB41')}
        };
    }

    private void drawCard(SkinManager.Skin skin, float x, float y, float cardWidth, int mouseX, int mouseY) {
        float hover = ButtonRenderer.hover(skin, hovered(mouseX, mouseY, x, y, cardWidth, CARD_HEIGHT));
        // Compared by reference, not with equals.
        boolean selectedCard = selected == skin;
        Draw.drawRoundedRect(x, y, cardWidth, CARD_HEIGHT, 6.0F,
                Colors.interpolate(0xCC17161F, 0xE0221F2E, hover));
        Draw.drawRoundedOutline(x, y, cardWidth, CARD_HEIGHT, 6.0F, selectedCard ? 1.5F : 1.0F,
                selectedCard ? 0xFF7C5CFF : 0x1CFFFFFF);

        // Front render, centered
        drawSkin(skins().texture(skin), skin.isSlim(), false, x + cardWidth / 2.0F, y + 7.0F, 52.0F, 1.0F);

        SmoothFont nameFont = Fonts.semibold(7.5F);
        nameFont.drawCentered(nameFont.trim(skin.getName(), cardWidth - 8.0F), x + cardWidth / 2.0F, y + 63.0F, 0xFFFFFFFF);

        // Classic/Slim pill toggle
        float toggleX = x + cardWidth / 2.0F - 26.0F;
        float toggleY = y + CARD_HEIGHT - 20.0F;
        Draw.drawRoundedRect(toggleX, toggleY, 52.0F, 13.0F, 6.5F, 0x60000000);
        // The highlight slides to the right half when the skin is slim; its label then draws white
        // and the other grey.
        Draw.drawRoundedRect(toggleX + (skin.isSlim() ? 26 : 1), toggleY + 1.0F, 25.0F, 11.0F, 5.5F, 0xFF7C5CFF);
        SmoothFont tiny = Fonts.medium(6.0F);
        tiny.drawCentered("Classic", toggleX + 13.5F, toggleY + 6.5F - tiny.getHeight() / 2.0F + 0.5F, skin.isSlim() ? 0xFFB4B2C2 : 0xFFFFFFFF);
        tiny.drawCentered("Slim", toggleX + 38.5F, toggleY + 6.5F - tiny.getHeight() / 2.0F + 0.5F, skin.isSlim() ? 0xFFFFFFFF : 0xFFB4B2C2);
    }

    // ----------------------------------------------------------------------
    // Input
    // ----------------------------------------------------------------------

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // Only the left button acts, but other buttons are still reported as handled.
        if (button != 0) {
            return true;
        }
        float x = leftX();
        float width = leftWidth();
        // Regions are tested in a fixed order and the first hit returns. The spin toggle therefore
        // wins over the drag area, and the library is checked only after every left-panel control.
        if (hovered(mouseX, mouseY, x + width / 2.0F - 26.0F, applyY() - 22.0F, 52.0F, 16.0F)) {
            playClick();
            spinning = !spinning;
            return true;
        }
        // The drag area runs from 38 px below the panel top to 30 px above applyY, stopping short
        // of the spin toggle at applyY - 22.
        if (hovered(mouseX, mouseY, x, panelY() + 38.0F, width, applyY() - 30.0F - panelY() - 38.0F)) {
            dragging = true;
            dragX = mouseX;
            return true;
        }
        if (selected != null && !skins().isBusy()
                && hovered(mouseX, mouseY, x + PAD, applyY(), width - PAD * 2.0F, 20.0F)) {
            playClick();
            skins().apply(selected);
            // Clearing the selection returns the preview to the current skin once apply has been
            // requested.
            selected = null;
            return true;
        }

        float rx = rightX();
        float rWidth = rightWidth();
        // Uses the same offsets as the close button in drawLibrary.
        if (Widgets.isCloseHovered(rx + rWidth - PAD - 18.0F + 4.0F, panelY() + 11.0F, mouseX, mouseY)) {
            close();
            return true;
        }
        float trailingX = rx + rWidth - PAD - 18.0F;
        for (String[] headerButton : headerButtons()) {
            float buttonWidth = smallButtonWidth(headerButton[1]);
            trailingX -= buttonWidth + 4.0F;
            if (hovered(mouseX, mouseY, trailingX, panelY() + 12.0F, buttonWidth, 16.0F)) {
                playClick();
                switch (headerButton[0]) {
                    case "folder":
                        // Creates the directory first, so it exists before it is opened.
                        skins().getDirectory().mkdirs();
                        Browser.openFolder(skins().getDirectory());
                        break;
                    case "refresh":
                        skins().refresh();
                        break;
                    // Any other id, which here can only be "reset", calls reset on the manager.
                    default:
                        skins().reset();
                }
                return true;
            }
        }

        // Clicks outside the grid are consumed, so cards scrolled out of view cannot be hit.
        if (!hovered(mouseX, mouseY, gridX(), gridY(), gridWidth(), gridHeight())) {
            return true;
        }
        List<SkinManager.Skin> library = skins().getLibrary();
        int columns = columns();
        float cardWidth = cardWidth();
        // Uses the last drawn offset rather than scrollTarget, so hits match where the cards
        // appeared.
        float scroll = scrollAnimation.getValue();
        for (int i = 0; i < library.size(); i++) {
            float cardX = gridX() + (i % columns) * (cardWidth + CARD_GAP);
            float cardY = gridY() + PAD * 0.4F + (i / columns) * (CARD_HEIGHT + CARD_GAP) - scroll;
            if (!hovered(mouseX, mouseY, cardX, cardY, cardWidth, CARD_HEIGHT)) {
                continue;
            }
            SkinManager.Skin skin = library.get(i);
            float toggleX = cardX + cardWidth / 2.0F - 26.0F;
            if (hovered(mouseX, mouseY, toggleX, cardY + CARD_HEIGHT - 20.0F, 52.0F, 13.0F)) {
                // The left half picks classic and the right half slim. Clicking the already active
                // half changes nothing but is still consumed.
                boolean slim = mouseX >= toggleX + 26.0F;
                if (slim != skin.isSlim()) {
                    playClick();
                    skins().setSlim(skin, slim);
                }
                return true;
            }
            // Double-click the artwork to apply straight away.
            long now = System.currentTimeMillis();
            // A second click on the same card within 350 ms applies it at once, unless the manager
            // is busy. Otherwise a click toggles that card's selection.
            if (skin == lastClicked && now - lastClick < 350L && !skins().isBusy()) {
                skins().apply(skin);
                selected = null;
            } else {
                selected = selected == skin ? null : skin;
            }
            // Recorded after both branches, so a quick third click on the same card counts as
            // another double-click.
            lastClicked = skin;
            lastClick = now;
            playClick();
            return true;
        }
        return true;
    }

    @Override
    public void mouseReleased(int mouseX, int mouseY, int button) {
        super.mouseReleased(mouseX, mouseY, button);
        // A release of any button ends the drag.
        dragging = false;
    }

    @Override
    public void mouseScrolled(int mouseX, int mouseY, double amount) {
        // Only the sign of amount matters: each notch moves 30 px, upward for positive values,
        // clamped to 0..maxScroll from the last frame.
        scrollTarget = Math.max(0.0F, Math.min(maxScroll, scrollTarget - (float) Math.signum(amount) * 30.0F));
    }
}
