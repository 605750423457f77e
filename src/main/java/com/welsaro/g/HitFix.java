package com.welsaro.g;

public class HitFix extends bd {
    private final dl noMissDelay = register(new dl("No Miss Delay", true));
    private final dl mouseDelayFix = register(new dl("Mouse Delay Fix", true));

    public HitFix() {
        super("Hit Fix", "Better hit registration: no delay after a miss, no mouse delay", bb.PVP);
        setIcon('\uf030');
        setDefaultEnabled(true);
    }

    /**
     * Each option applies only while the module is enabled, whatever its own setting.
     */
    public boolean noMissDelay() { return isEnabled() && noMissDelay.get(); }

    public boolean mouseDelayFix() { return isEnabled() && mouseDelayFix.get(); }
}
