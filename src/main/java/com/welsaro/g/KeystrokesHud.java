/*
 * Draws the forward key centered above left, back and right, then optional LMB/RMB and spacebar
 * rows. Each key is a rounded box whose background and text colors blend from idle to pressed.
 * Every drawn key owns one slot in fades, indexed 0 to 6. drawKey sets that slot's target from the
 * key's down state and advances it once per frame. getHeight adds the same optional rows that
 * render draws.
 */
package com.welsaro.g;

/**
 * Shows which movement keys are held, with an optional mouse row and spacebar. Each key lights
 * up with a fade (see {@link FadeAnimation}) and the mouse buttons can show their CPS.
 */
public class KeystrokesHud extends HudElement {
    private static final int KEY = 22;
    private static final int GAP = 2;
    /**
     * 3 × 22 + 2 × 2 = 70 pixels, the width of the bottom row of three keys.
     */
    private static final int WIDTH = KEY * 3 + GAP * 2;

    private final BooleanSetting showMouse = register(new BooleanSetting("Show Mouse Buttons", true));
    private final BooleanSetting showCps = register(new BooleanSetting("Show CPS", true));
    private final BooleanSetting showSpace = register(new BooleanSetting("Show Space Bar", true));
    private final ColorSetting idleColor = register(new ColorSetting("Background", 0x6f000000));
    private final ColorSetting pressedColor = register(new ColorSetting("Pressed Background", 0xb4ffffff));
    private final ColorSetting textColor = register(new ColorSetting("Text Color", 0xffffffff));
    private final ColorSetting pressedTextColor = register(new ColorSetting("Pressed Text Color", 0xff000000));

    /** Forward, left, back, right, LMB, RMB, Space. */
    private final FadeAnimation[] fades = new FadeAnimation[7];

    public KeystrokesHud() {
        super("Keystrokes", "Shows the movement keys and mouse buttons you press", 0.005f, 0.35f);
        setIcon('\uEBD6');
        setDefaultEnabled(true);
        for (int i = 0; i < fades.length; i++) fades[i] = new FadeAnimation(0, 14);
        // The CPS toggle only shows in settings while the mouse row is on.
        showCps.visibleWhen(showMouse::get);
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        // Two key rows plus one gap is 46. The mouse row adds 24 and the spacebar 14, so all rows
        // give 84.
        int height = KEY * 2 + GAP;
        if (showMouse.get()) height += KEY + GAP;
        if (showSpace.get()) height += 12 + GAP;
        return height;
    }

    @Override
    public void render(float partialTicks) {
        KeyBind keyForward = game().gameKey(KeyBind.Vanilla.FORWARD);
        KeyBind keyLeft = game().gameKey(KeyBind.Vanilla.LEFT);
        KeyBind keyBack = game().gameKey(KeyBind.Vanilla.BACK);
        KeyBind keyRight = game().gameKey(KeyBind.Vanilla.RIGHT);

        // Top row, centered above the bottom three.
        drawKey(0, KEY + GAP, 0, KEY, KEY, keyForward.keyName(), null, keyForward.isDown());
        // Bottom row.
        drawKey(1, 0, KEY + GAP, KEY, KEY, keyLeft.keyName(), null, keyLeft.isDown());
        // Bottom-row x values step by KEY + GAP (0, 24, 48), so the keys sit 2 pixels apart.
        drawKey(2, KEY + GAP, KEY + GAP, KEY, KEY, keyBack.keyName(), null, keyBack.isDown());
        drawKey(3, (KEY + GAP) * 2, KEY + GAP, KEY, KEY, keyRight.keyName(), null, keyRight.isDown());

        // 48 is below both key rows and their gap, plus one more gap.
        int y = KEY * 2 + GAP * 2;
        if (showMouse.get()) {
            // (70 - 2) / 2 = 34, so the two buttons and the gap fill the 70-pixel width.
            int buttonWidth = (WIDTH - GAP) / 2;
            String lmbCps = showCps.get() ? ClickCounter.INSTANCE.getLeftCps() + " CPS" : null;
            String rmbCps = showCps.get() ? ClickCounter.INSTANCE.getRightCps() + " CPS" : null;
            drawKey(4, 0, y, buttonWidth, KEY, "LMB", lmbCps, game().gameKey(KeyBind.Vanilla.ATTACK).isDown());
            drawKey(5, buttonWidth + GAP, y, buttonWidth, KEY, "RMB", rmbCps, game().gameKey(KeyBind.Vanilla.USE).isDown());
            y += KEY + GAP;
        }
        if (showSpace.get()) {
            drawKey(6, 0, y, WIDTH, 12, null, null, game().gameKey(KeyBind.Vanilla.JUMP).isDown());
            // The 24-pixel line from x 23 to 47 is centered in the 70-wide key and its 12-pixel
            // height. It reads fades[6] right after drawKey has updated it this frame.
            Draw.drawRoundedRect(23, y + 5.5f, 24, 1, 0.5f, Colors.interpolate(textColor.get(), pressedTextColor.get(), fades[6].getValue()));
        }
    }

    private void drawKey(int index, float x, float y, float width, float height, String label, String sublabel, boolean down) {
        FadeAnimation fade = fades[index];
        // The fade moves toward 1 while the key is down and toward 0 after release. The resulting
        // t blends both the background and text colors.
        fade.setTarget(down ? 1 : 0);
        float t = fade.update();

        Draw.drawRoundedRect(x, y, width, height, HudStyle.radius(), Colors.interpolate(idleColor.get(), pressedColor.get(), t));
        // A null label (the spacebar) leaves only the box.
        if (label == null) return;
        int color = Colors.interpolate(textColor.get(), pressedTextColor.get(), t);
        if (sublabel == null) {
            Text.drawCentered(label, x + width / 2, y + (height - Text.getHeight()) / 2 + 1, color, false);
        } else {
            Text.drawCentered(label, x + width / 2, y + 3, color, false);
            // The half-scale CPS line sits under the label, at y + 14 of the 22-pixel key.
            Text.drawScaledCentered(sublabel, x + width / 2, y + 14, 0.5f, color);
        }
    }
}
