// Stand-in for Minecraft (not the real game): the F3 debug screen, shown or not.
package net.minecraft.client.gui.components.debug;

public class DebugScreenOverlay {
    /**
     * Never set here, so it stays false, unlike Minecraft, where F3 toggles it.
     */
    private boolean showDebugScreen;

    public boolean showDebugScreen() {
        return showDebugScreen;
    }

}
