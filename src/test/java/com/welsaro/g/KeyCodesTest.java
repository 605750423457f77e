/*
 * Checks two edges of `fromLwjgl2`: an old code with no mapping (250) gives NONE, and a mouse code
 * passes through unchanged.
 */
package com.welsaro.g;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The conversion of old (LWJGL2) key codes that loading an old config.json rests on. */
class KeyCodesTest {

    @Test
    void unknownOldCodesBecomeNoneAndMouseCodesPassThrough() {
        assertEquals(KeyCodes.NONE, KeyCodes.fromLwjgl2(250)); // unknown
        assertEquals(KeyCodes.MOUSE_RIGHT, KeyCodes.fromLwjgl2(KeyCodes.MOUSE_RIGHT));
    }
}
