// Stand-in for Minecraft (not the real game): holds the HUD and the open screen.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

public class Gui {
    public final Hud hud = new Hud();

    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The open screen, or null. */
    public Screen screen() {
        return screen;
    }

    /**
     * The old screen gets removed(); the new one gets the game, the scaled window size and init(),
     * then Fabric's AFTER_INIT fires. Closing every screen outside a world shows the title screen.
     */
    public void setScreen(Screen screen) {
        // Only the no-world case is handled, unlike Minecraft, which also opens the death screen
        // when the screen is closed while the player is dead.
        if (screen == null && minecraft.level == null) screen = new TitleScreen();
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) {
            Window window = minecraft.getWindow();
            int width = window.getGuiScaledWidth();
            int height = window.getGuiScaledHeight();
            screen.init(minecraft, width, height);
            ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, screen, width, height);
        }
    }
}
