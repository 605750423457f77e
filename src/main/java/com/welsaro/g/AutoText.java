/*
 * Binds up to five chat lines or commands to hotkeys. On a key press outside any GUI while in a
 * world, it finds the first slot whose bound key matches and whose text is non-empty, then sends
 * that text trimmed. One one-second cooldown is shared by all slots, not kept per slot.
 */
package com.welsaro.g;

/**
 * Five bindable messages or commands that you fire with a hotkey while in a world.
 */
public class AutoText extends Module {

    private static final int SLOTS = 5;
    private static final long COOLDOWN_MS = 1000L;
    /**
     * Rows pair with slots by index, so there must be at least SLOTS rows; only column zero feeds
     * the text settings.
     */
    private static final String[][] DEFAULTS = {
            {"/l", "Lobby"},
            {"/p warp", "Party warp"},
            {"", ""},
            {"", ""},
            {"", ""}
    };

    private final TextSetting[] messages = new TextSetting[SLOTS];
    private final KeySetting[] keys = new KeySetting[SLOTS];
    private long lastSent;

    public AutoText() {
        super("Auto Text", "Hotkeys that send chat messages or commands", Category.MISC);
        setIcon('\uebd6');
        for (int i = 0; i < SLOTS; i++) {
            messages[i] = register(new TextSetting("Message " + (i + 1), DEFAULTS[i][0],
                    256, "e.g. /l or gl hf!"));
            keys[i] = register(new KeySetting("Key " + (i + 1), -1));
        }
    }

    @Subscribe
    public void onKey(KeyEvent event) {
        if (event.isInGui() || !game().inWorld()) {
            return;
        }
        for (int i = 0; i < SLOTS; i++) {
            if (keys[i].isBound() && keys[i].get() == event.getKeyCode() && !messages[i].isEmpty()) {
                long now = System.currentTimeMillis();
                if (now - lastSent >= COOLDOWN_MS) {
                    lastSent = now;
                    game().sendChat(messages[i].get().trim());
                }
                // Returns even when the cooldown blocks the send, so a key bound to two slots only
                // ever tries the lower-numbered one.
                return;
            }
        }
    }
}
