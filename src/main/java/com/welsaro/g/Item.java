package com.welsaro.g;

/**
 * An item stack, as far as drawing it and its durability needs. Handed to
 * {@link Renderer#item} for rendering.
 */
public interface Item {

    /** Whether this stack has durability. */
    boolean isDamageable();

    /** Maximum durability. */
    int maxDamage();

    /** Damage taken. */
    int damage();
}
