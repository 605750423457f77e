/*
 * Plain mutable holder that cosmetic render methods read; every field is public and stays at zero
 * or false until set.
 */
package com.welsaro.g;

/**
 * Per-frame player state handed to model cosmetics. CosmeticsLayer fills a fresh one for every
 * rendered player.
 */
public class CosmeticContext {
    /** Ticks the player has existed, with the partial tick; drives cosmetic animation. */
    public float ageInTicks;
    public boolean onGround;
    public boolean sneaking;
    /** Hats are hidden while something is worn on the head. */
    public boolean wearingHelmet;
}
