/*
 * Holds four on/off switches, all on by default, that decide whether your own cosmetics, other
 * users' cosmetics and emotes are shown, and whether emoting switches to third person. The class
 * only stores these switches, and other code reads them through the getters.
 */
package com.welsaro.g;

/*
 * Cosmetics: toggles whether your own and other users' cosmetics render,
 * whether emotes show, and whether emoting switches to third person.
 */
public class Cosmetics extends Module {
    private final BooleanSetting showOwn = register(new BooleanSetting("Show My Cosmetics", true));
    private final BooleanSetting showOthers = register(new BooleanSetting("Show Others' Cosmetics", true));
    private final BooleanSetting showEmotes = register(new BooleanSetting("Show Emotes", true));
    private final BooleanSetting emoteThirdPerson = register(new BooleanSetting("Third Person While Emoting", true));

    public Cosmetics() {
        super("Cosmetics", "Capes, wings, hats & emotes from other Welsaro users", Category.MISC);
        setClientFeature();
        setIcon('\uEE9A');
        setDefaultEnabled(true);
    }

    /**
     * Each getter returns the raw setting value without checking whether the module is enabled, so
     * any caller that cares about the module state must check it separately.
     */
    public boolean showOwn() { return showOwn.get(); }

    public boolean showOthers() { return showOthers.get(); }

    public boolean showEmotes() { return showEmotes.get(); }

    public boolean emoteThirdPerson() { return emoteThirdPerson.get(); }
}
