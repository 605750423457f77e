// Stand-in for Minecraft (not the real game): the client brand the game reports to servers and in crash reports.
package net.minecraft.client;

public class ClientBrandRetriever {
    /** The game's own brand; a mixin target. */
    public static String getClientModName() {
        return "vanilla";
    }
}
