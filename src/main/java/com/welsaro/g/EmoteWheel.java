/*
 * A radial menu for picking one of eight emote slots, which are read from the emote manager once
 * when the wheel is built. render draws each slot as a ring segment around the screen centre,
 * scales the wheel in with an eased animation, and stores the cursor position. getHoveredIndex
 * turns a cursor angle into a slot index, and both drawing and selection use it. A selection
 * happens on a left click, or on the first tick after the bound key is up, using the last rendered
 * cursor position. select always closes the screen and plays the emote only when the chosen slot
 * is filled.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;

public class EmoteWheel extends Screen {

    private final FadeAnimation openAnimation = new FadeAnimation(0f, 12f);
    private final List<Emote> emotes = new ArrayList<>();
    private final KeyBind key;
    private int lastMouseX;
    private int lastMouseY;

    public EmoteWheel(KeyBind key) {
        this.key = key;
        EmoteManager manager = Client.INSTANCE.getEmoteManager();
        // Empty slots stay in the list as null, so a list index equals a slot number.
        for (int i = 0; i < 8; i++) emotes.add(manager.getSlot(i));
    }

    private boolean isEmpty() {
        for (Emote e : emotes) if (e != null) return false;
        return true;
    }

    @Override
    public void init() {
        // The cursor starts at the centre, inside the dead zone, so a key release before the first
        // render closes the wheel without playing anything.
        lastMouseX = width / 2;
        lastMouseY = height / 2;
    }

    private static final float INNER_RADIUS = 34f;
    private static final float OUTER_RADIUS = 92f;
    private static final float SEGMENT_GAP = 2f;

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        lastMouseX = mouseX;
        lastMouseY = mouseY;

        openAnimation.setTarget(1f);
        float value = openAnimation.update();

        float cx = width / 2f;
        float cy = height / 2f;
        int hovered = getHoveredIndex(mouseX, mouseY);

        Draw.pushMatrix();
        // The eased value is clamped to 1, and the wheel scales from 0.6 up to full size around
        // the centre.
        Draw.scaleAround(cx, cy, 0.6f + 0.4f * FadeAnimation.easeOutBack(Math.min(1f, value)));

        float arc = 360f / emotes.size();
        for (int i = 0; i < emotes.size(); i++) {
            // With eight slots the arc is 45 degrees, so slot 0 spans -111.5 to -68.5 after the
            // gap. That is centred on -90, which points straight up because screen y grows
            // downward.
            float a0 = -90f - arc / 2f + i * arc + SEGMENT_GAP / 2f;
            float a1 = a0 + arc - SEGMENT_GAP;
            Emote emote = emotes.get(i);
            boolean selected = i == hovered && emote != null;

            Draw.drawRingSegment(cx, cy, INNER_RADIUS, OUTER_RADIUS + (selected ? 6 : 0), a0, a1,
                    selected ? Colors.withAlpha(0xFF7C5CFF, 220) : emote == null ? 0x80141419 : 0xC0141419);

            double mid = Math.toRadians(a0 + (a1 - a0) / 2f);
            float labelR = (INNER_RADIUS + OUTER_RADIUS) / 2f;
            float lx = cx + (float) Math.cos(mid) * labelR;
            float ly = cy + (float) Math.sin(mid) * labelR;
            if (emote != null) {
                SmoothFont f = Fonts.semibold(8.5f);
                f.drawCentered(f.trim(emote.getName(), 62f), lx, ly - f.getHeight() / 2f + 0.5f, -1);
            } else {
                Fonts.medium(7f).drawCentered(String.valueOf(i + 1), lx,
                        ly - Fonts.medium(7f).getHeight() / 2f + 0.5f, 0x50FFFFFF);
            }
        }

        Draw.drawCircle(cx, cy, INNER_RADIUS - 4f, 0xE00F0E17);

        if (isEmpty()) {
            Fonts.medium(7f).drawCentered("No emotes", cx, cy - 7f, 0xFFB4B2C2);
            Fonts.regular(6f).drawCentered("Equip them in", cx, cy + 1f, 0xFF6E6C80);
            Fonts.regular(6f).drawCentered("Cosmetics", cx, cy + 8f, 0xFF6E6C80);
        } else if (hovered >= 0 && emotes.get(hovered) != null) {
            Fonts.icons(14f).drawIcon('\uEAF7', cx, cy - 5f, 0xFF9F8CFF);
            Fonts.medium(7f).drawCentered("Release", cx, cy + 6f, 0xFF6E6C80);
        } else {
            Fonts.icons(12f).drawIcon('\uEB55', cx, cy - 4f, 0xFF6E6C80);
            Fonts.medium(7f).drawCentered("Cancel", cx, cy + 5f, 0xFF6E6C80);
        }
        Draw.popMatrix();
        super.render(mouseX, mouseY, partialTick);
    }

    // Maps the cursor angle around the centre to a slot; the inner dead zone selects nothing.
    private int getHoveredIndex(int mouseX, int mouseY) {
        if (emotes.isEmpty()) return -1;
        float dx = mouseX - width / 2f;
        float dy = mouseY - height / 2f;
        // The squared distance is compared, so 578 means a radius of about 24 px. That is smaller
        // than INNER_RADIUS, so the outer part of the hole still selects a slot.
        if (dx * dx + dy * dy < 578f) return -1;
        float arc = 360f / emotes.size();
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        // This shifts the angle so that slot 0 starts at 0, and the double modulo folds negative
        // results into 0 to 360. Straight up gives -90 + 90 + 22.5 = 22.5, which is slot 0.
        // Straight right gives 112.5, which is slot 2.
        angle = ((angle + 90f + arc / 2f) % 360f + 360f) % 360f;
        // The final modulo keeps the index in range if rounding ever yields 360.
        return (int) (angle / arc) % emotes.size();
    }

    private void select(int index) {
        // The screen closes first, so a dead-zone or empty-slot choice still dismisses the wheel.
        Client.platform().openScreen(null);
        if (index >= 0 && emotes.get(index) != null) {
            Client.INSTANCE.getEmoteManager().playLocal(emotes.get(index));
        }
    }

    @Override
    public void tick() {
        // The key is polled each tick. Releasing it picks whatever lay under the cursor at the
        // last render.
        if (!Client.platform().isKeyDown(key.key())) select(getHoveredIndex(lastMouseX, lastMouseY));
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // Only the left button selects. Other buttons are left unhandled.
        if (button == 0) {
            select(getHoveredIndex(mouseX, mouseY));
            return true;
        }
        return false;
    }
}
