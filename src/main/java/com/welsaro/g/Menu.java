package com.welsaro.g;

/*
 * Menu settings: what the menu key opens, and whether the HUD snaps to
 * guides. The feature only holds the config; other code reads it.
 */
public class Menu extends Module {
    public static final String HUD_EDITOR = "HUD Editor";
    public static final String MOD_MENU = "Mod Menu";

    /**
     * Default is the HUD editor. opensHudEditor compares against the HUD_EDITOR constant, so the
     * choice labels must stay equal to these constants.
     */
    private final ModeSetting opens = register(new ModeSetting("Menu Key Opens", HUD_EDITOR, HUD_EDITOR, MOD_MENU));
    private final BooleanSetting snapping = register(new BooleanSetting("Snap HUD to Guides", true));

    public Menu() {
        super("Menu", "What Right Shift opens", Category.MISC);
        setIcon('\uF02C');
        // Always on, so these settings cannot be switched off as a feature.
        setAlwaysOn();
        setClientFeature();
    }

    /** Whether the menu key should open the HUD editor (else the mod menu). */
    public boolean opensHudEditor() { return opens.is(HUD_EDITOR); }

    public boolean snapToGuides() { return snapping.get(); }
}
