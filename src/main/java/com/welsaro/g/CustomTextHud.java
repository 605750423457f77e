/*
 * Shows a user-entered string of up to 64 characters, using the TextHudElement box and caching.
 */
package com.welsaro.g;

public class CustomTextHud extends TextHudElement {

    private final TextSetting text = register(new TextSetting("Text", "Welsaro Client", 64, "Your text"));

    public CustomTextHud() {
        super("Custom Text", "Shows your own text on the HUD", 0.005f, 0.24f);
        setIcon('\uEB04');
    }

    @Override
    public String getText() {
        // An empty setting yields null, which the base class formats to "", so render draws
        // nothing at all, not even the background.
        return text.isEmpty() ? null : text.get();
    }

    @Override
    public String getDummyText() {
        // In the editor, an empty setting still shows a placeholder, so the element stays visible
        // and can be dragged.
        return text.isEmpty() ? "Your text" : text.get();
    }
}
