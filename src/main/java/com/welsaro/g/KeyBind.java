/*
 * Abstracts a key binding: its pressed state, click consumption, and the bound key's code and
 * name, plus vanilla binding identifiers.
 */
package com.welsaro.g;

/** A key binding. */
public interface KeyBind {
    boolean isDown();

    boolean consumeClick();

    void setDown(boolean down);

    /** The bound key code. */
    int key();

    /** The bound key's display name. */
    String keyName();

    /** Vanilla key bindings. */
    enum Vanilla {FORWARD, LEFT, BACK, RIGHT, JUMP, SNEAK, SPRINT, ATTACK, USE}
}
