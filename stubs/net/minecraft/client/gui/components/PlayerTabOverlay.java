// Stand-in for Minecraft (not the real game): the tab player list.
package net.minecraft.client.gui.components;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

public class PlayerTabOverlay {
    /** The name the list shows for a player: the profile name. */
    public Component getNameForDisplay(PlayerInfo playerInfo) {
        // Ignores the tab list display name and the team formatting that Minecraft applies.
        return Component.literal(playerInfo.getProfile().name());
    }
}
