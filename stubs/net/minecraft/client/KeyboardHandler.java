// Stand-in for Minecraft (not the real game): keyboard handler; the clipboard is kept in memory.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    /** F2's scancode, the screenshot key. */
    private static final int SCREENSHOT = 59;

    private volatile String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
    }

    /**
     * A key from the window (action 1 press, 0 release): F2 saves a screenshot, its message shown as chat; the open
     * screen takes other presses, else the key mappings do.
     */
    public void keyPress(long window, int action, KeyEvent event) {
        InputConstants.Key key = InputConstants.Type.KEYBOARD.getOrCreate(event.key());
        InputConstants.setKeyDown(event.key(), action != 0);
        Screen screen = Minecraft.getInstance().gui.screen();
        if (action != 0 && event.key() == SCREENSHOT) {
            // The screenshot message is printed to standard output with a "chat: " prefix, while
            // the game adds it to the chat window.
            Screenshot.grab(FabricLoaderImpl.INSTANCE.getGameDir().toFile(),
                    message -> Minecraft.getInstance().execute(() -> System.out.println("chat: " + message.getString())));
        } else if (action == 0) {
            KeyMapping.set(key, false);
        } else if (screen != null) {
            screen.keyPressed(event);
        } else {
            KeyMapping.set(key, true);
            KeyMapping.click(key);
        }
    }
}
