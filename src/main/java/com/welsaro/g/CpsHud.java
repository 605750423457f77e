/*
 * Shows the left-click rate from the shared ClickCounter, optionally followed by the right-click
 * rate, as "L | R CPS" or "L CPS".
 */
package com.welsaro.g;

public class CpsHud extends TextHudElement {

    private final BooleanSetting showRight = register(new BooleanSetting("Show Right Click", true));

    public CpsHud() {
        super("CPS", "Displays your clicks per second", 0.005f, 0.06f);
        setIcon('\uF265');
        setDefaultEnabled(true);
    }

    @Override
    public String getText() {
        int left = ClickCounter.INSTANCE.getLeftCps();
        
        // With Show Right Click on, 7 left and 3 right clicks read "7 | 3 CPS".
        if (showRight.get()) {
            return left + " | " + ClickCounter.INSTANCE.getRightCps() + " CPS";
        }
        return left + " CPS";
    }
}
