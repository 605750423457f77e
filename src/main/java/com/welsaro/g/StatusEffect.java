/*
 * Read-only view of an effect's name, amplifier and remaining time.
 */
package com.welsaro.g;

/** A status effect. */
public interface StatusEffect {
    String name();

    int amplifier();

    /** Remaining time, as text. */
    String duration();
}
