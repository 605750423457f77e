// Stand-in for Minecraft (not the real game): mouse input handler, present as a mixin target.
package net.minecraft.client;

import net.minecraft.client.input.MouseButtonInfo;

public class MouseHandler {
    /**
     * Called for each button press (action 1) and release (action 0). The stand-in has no cursor
     * of its own; mixins hook in here.
     */
    public void onButton(long window, MouseButtonInfo buttonInfo, int action) {
    }
}
