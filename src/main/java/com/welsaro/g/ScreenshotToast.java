/*
 * Shows a non-pausing card in the bottom-left corner for a saved screenshot, with Open, Copy and
 * Upload buttons that pass the stored path to Screenshots. init sizes the card and rebuilds the
 * three actions from the current height, render draws them, and mouseClicked runs the one under
 * the cursor. The card closes after any action, on a left click outside it, or once tick sees more
 * than seven seconds since construction.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;

/** Small floating card shown in the bottom-left for a few seconds after a screenshot. */
public final class ScreenshotToast extends Screen {
    /**
     * Lifetime counts from construction, not from init, so re-initialising does not extend it.
     */
    private static final long LIFETIME_MS = 7000L;
    private static final int BACKGROUND = 0xF2141320, BORDER = 0x22FFFFFF, SHADOW = 0x8C000000;
    private static final int TEXT = 0xFFF4F3FF, TEXT_MUTED = 0xFFB9B6CC, VIOLET = 0xFFC4B5FF;

    private final String path, fileName;
    private final long createdAt = System.currentTimeMillis();
    private float cardX, cardY, cardW, cardH;
    private final List<Action> actions = new ArrayList<>();

    public ScreenshotToast(String path, String fileName) {
        this.path = path;
        // A null name is stored as an empty string, so trimming and drawing always receive a
        // string.
        this.fileName = fileName == null ? "" : fileName;
    }

    @Override public boolean pausesGame() { return false; }

    @Override
    public void init() {
        cardW = 170;
        cardH = 54;
        cardX = 8;
        // Anchored 8px above the bottom; because it is recomputed in init, the card follows window
        // resizes.
        cardY = height - 8 - cardH;
        // Clearing first keeps a repeated init from stacking duplicate buttons.
        actions.clear();
        float pad = 8, gap = 5, buttonY = cardY + cardH - pad - 16;
        // Three buttons share the width minus padding and two gaps: (170 - 16 - 10) / 3 = 48px
        // each, 16px tall, 8px above the card bottom.
        float buttonW = (cardW - pad * 2 - gap * 2) / 3;
        float buttonX = cardX + pad;
        actions.add(new Action(buttonX, buttonY, buttonW, 16, "Open", '\uea99', 0xFF4C9AFF, () -> Screenshots.open(path)));
        buttonX += buttonW + gap;
        actions.add(new Action(buttonX, buttonY, buttonW, 16, "Copy", '\uea7a', 0xFF34D399, () -> Screenshots.copy(path)));
        buttonX += buttonW + gap;
        actions.add(new Action(buttonX, buttonY, buttonW, 16, "Upload", '\uef8b', 0xFF8F73FF, () -> Screenshots.upload(path)));
    }

    /**
     * Expiry is only checked per tick, so the card closes on the first tick after 7000ms.
     */
    @Override public void tick() { super.tick(); if (System.currentTimeMillis() - createdAt > LIFETIME_MS) close(); }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        Draw.drawShadow(cardX, cardY + 3, cardW, cardH, 10, 14, SHADOW);
        Draw.drawRoundedRect(cardX, cardY, cardW, cardH, 10, BACKGROUND);
        Draw.drawRoundedOutline(cardX, cardY, cardW, cardH, 10, 0.75f, BORDER);
        float pad = 8;
        Fonts.icons(10).drawIcon('\uea54', cardX + pad + 7, cardY + pad + 7, VIOLET);
        Fonts.semibold(7.5f).drawVCentered("Screenshot saved", cardX + pad + 16, cardY + pad + 7, TEXT);
        SmoothFont labelFont = Fonts.regular(6.5f);
        // The file name is trimmed to the card's inner width.
        labelFont.drawVCentered(labelFont.trim(fileName, cardW - pad * 2), cardX + pad, cardY + pad + 20, TEXT_MUTED);
        for (Action action : actions) {
            boolean hover = Draw.isHovered(mouseX, mouseY, action.x, action.y, action.w, action.h);
            Draw.drawRoundedRect(action.x, action.y, action.w, action.h, 5, Colors.withAlpha(action.color, hover ? 90 : 36));
            if (hover) Draw.drawRoundedOutline(action.x, action.y, action.w, action.h, 5, 0.75f, Colors.withAlpha(action.color, 180));
            SmoothFont font = Fonts.semibold(6.5f);
            // Centres the icon and label as one group, reserving 8px for the icon before the
            // label.
            float contentWidth = 8 + font.getWidth(action.label), contentX = action.x + (action.w - contentWidth) / 2;
            float centerY = action.y + action.h / 2;
            Fonts.icons(7).drawIcon(action.icon, contentX + 3.5f, centerY, action.color);
            font.drawVCentered(action.label, contentX + 8, centerY, action.color);
        }
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        if (button == 0) {
            // A hit runs the action and closes the card; the loop stops at the first match.
            for (Action action : actions) if (Draw.isHovered(mouseX, mouseY, action.x, action.y, action.w, action.h)) {
                playClick(); action.run.run(); close(); return true;
            }
            // A left click outside the card dismisses it; clicks inside that miss every button
            // fall through to the base handler.
            if (!Draw.isHovered(mouseX, mouseY, cardX, cardY, cardW, cardH)) { close(); return true; }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Immutable record of one button's rectangle, label, icon, colour and callback, built in init.
     */
    private static final class Action {
        public final float x, y, w, h;
        public final String label;
        public final char icon;
        public final int color;
        public final Runnable run;
        public Action(float x, float y, float w, float h, String label, char icon, int color, Runnable run) {
            this.x = x; this.y = y; this.w = w; this.h = h; this.label = label; this.icon = icon; this.color = color; this.run = run;
        }
    }
}
