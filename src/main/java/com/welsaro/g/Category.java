/*
 * Lists the categories the mods menu groups modules under. Each one carries the label shown in the
 * sidebar and an icon character from Icons.
 */
package com.welsaro.g;

/** The mods menu's categories; the declaration order is the sidebar's order. */
public enum Category {

    HUD("HUD", Icons.LAYOUT_DASHBOARD),
    PVP("PvP", Icons.SWORD),
    VISUAL("Visual", Icons.EYE),
    SURVIVAL("Survival", Icons.WORLD),
    HYPIXEL("Hypixel", Icons.SERVER),
    MISC("Misc", Icons.DOTS);

    /**
     * May differ in case from the constant name, as in PvP.
     */
    private final String displayName;
    private final char icon;

    Category(String displayName, char icon) {
        this.displayName = displayName;
        this.icon = icon;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Also the icon of a module that sets none of its own. */
    public char getIcon() {
        return icon;
    }
}
