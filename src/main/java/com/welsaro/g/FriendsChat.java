package com.welsaro.g;

import org.lwjgl.glfw.GLFW;

/*
 * Friends & Chat: a keybind opens the friends and messages overlay
 * (FriendsScreen). Incoming messages can show a toast, unless that's
 * switched off.
 */
public class FriendsChat extends Module {
    /**
     * Tab is the default key. With Hold Shift on by default, this gives the Shift + Tab shown in
     * the description.
     */
    private final KeySetting openKey = register(new KeySetting("Open Key", GLFW.GLFW_KEY_TAB));
    private final BooleanSetting holdShift = register(new BooleanSetting("Hold Shift", true));
    private final BooleanSetting messageToasts = register(new BooleanSetting("Message Notifications", true));

    public FriendsChat() {
        super("Friends & Chat", "Friends list and messages overlay (Shift + Tab)", Category.MISC);
        setClientFeature();
        setIcon('\uEB6C');
        setDefaultEnabled(true);
    }

    /** Whether this raw key code is the friends tab toggle (modifier included). */
    public boolean isOpenKey(int keyCode) {
        // An unbound key never matches, whatever code arrives.
        if (!openKey.isBound() || keyCode != openKey.get()) return false;

        Platform p = Client.platform();
        // Either Shift key satisfies the modifier. With Hold Shift off, the key alone is enough.
        return !holdShift.get() || p.isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || p.isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    @Subscribe
    public void onKeyPress(KeyEvent event) {
        // Only while playing, not while a screen is open
        if (event.isInGui()) return;
        if (isOpenKey(event.getKeyCode())) Client.platform().openScreen(new FriendsScreen());
    }

    public boolean showMessageToasts() { return messageToasts.get(); }

    /** "Shift + Tab" / "Tab", for the screen's hint. */
    public String getHotkeyName() {
        // Follows the same Hold Shift setting as isOpenKey, so the hint matches the real trigger.
        return (holdShift.get() ? "Shift + " : "") + openKey.getKeyName();
    }
}
