// Stand-in for Minecraft (not the real game): mouse input handler, present as a mixin target.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

/** Keeps the cursor position in window pixels; buttons go to the open screen, else to the key mappings. */
public class MouseHandler {
    private double xpos;
    private double ypos;
    private double accumulatedDX;
    private double accumulatedDY;

    public void onMove(long window, double x, double y) {
        if (Minecraft.getInstance().gui.screen() == null) {
            accumulatedDX += x - xpos;
            accumulatedDY += y - ypos;
        }
        xpos = x;
        ypos = y;
    }

    /** Called for each button press (action 1) and release (action 0). Mixins hook in here. */
    public void onButton(long window, MouseButtonInfo buttonInfo, int action) {
        Minecraft minecraft = Minecraft.getInstance();
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(buttonInfo.button());
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            KeyMapping.set(key, action != 0);
            if (action != 0) KeyMapping.click(key);
            return;
        }
        MouseButtonEvent event = new MouseButtonEvent(guiX(minecraft), guiY(minecraft), buttonInfo);
        if (action != 0) screen.mouseClicked(event, false);
        else screen.mouseReleased(event);
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** Each frame: the movement since the last one turns the player. */
    public void handleAccumulatedMovement() {
        turnPlayer(0.0);
        accumulatedDX = 0.0;
        accumulatedDY = 0.0;
    }

    /** The mixin target where mouse movement turns the player; the stand-in has no sensitivity or smoothing. */
    private void turnPlayer(double movementTime) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) minecraft.player.turn(accumulatedDX, accumulatedDY);
    }

    public void onScroll(long window, double scrollX, double scrollY) {
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = minecraft.gui.screen();
        // With no screen open the scroll is dropped here; the game would move the selected hotbar
        // slot instead, or change a spectator's fly speed.
        if (screen != null) screen.mouseScrolled(guiX(minecraft), guiY(minecraft), scrollX, scrollY);
    }

    private double guiX(Minecraft minecraft) {
        Window window = minecraft.getWindow();
        return xpos * window.getGuiScaledWidth() / window.getWidth();
    }

    private double guiY(Minecraft minecraft) {
        Window window = minecraft.getWindow();
        return ypos * window.getGuiScaledHeight() / window.getHeight();
    }
}
