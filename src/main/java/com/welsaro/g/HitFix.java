/*
 * Holds two switches that are on by default. Each getter is true only while the module itself is
 * enabled and its own switch is on.
 */
package com.welsaro.g;

public class HitFix extends Module {
    private final BooleanSetting noMissDelay = register(new BooleanSetting("No Miss Delay", true));
    private final BooleanSetting mouseDelayFix = register(new BooleanSetting("Mouse Delay Fix", true));

    public HitFix() {
        super("Hit Fix", "Better hit registration: no delay after a miss, no mouse delay", Category.PVP);
        setIcon('\uf030');
        setDefaultEnabled(true);
    }

    public boolean noMissDelay() { return isEnabled() && noMissDelay.get(); }

    public boolean mouseDelayFix() { return isEnabled() && mouseDelayFix.get(); }
}
