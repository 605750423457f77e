package com.welsaro.g;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The conversion of old (LWJGL2) key codes that loading an old config.json rests on. */
class KeyCodesTest {

    @Test
    void oldKeyCodesConvertToGlfwAndBack() {
        assertEquals(KeyCodes.R, KeyCodes.fromLwjgl2(19)); // LWJGL2 R
        assertEquals(KeyCodes.F1 + 10, KeyCodes.fromLwjgl2(87)); // F11
        assertEquals(KeyCodes.NONE, KeyCodes.fromLwjgl2(0));
        assertEquals(KeyCodes.NONE, KeyCodes.fromLwjgl2(250)); // unknown
        assertEquals(KeyCodes.MOUSE_RIGHT, KeyCodes.fromLwjgl2(KeyCodes.MOUSE_RIGHT));
        assertEquals(19, KeyCodes.toLwjgl2(KeyCodes.fromLwjgl2(19)));
        assertEquals(0, KeyCodes.toLwjgl2(KeyCodes.NONE));
        assertEquals("Num 0", KeyCodes.name(KeyCodes.fromLwjgl2(82)));
        assertEquals("Mouse 4", KeyCodes.name(KeyCodes.mouse(3)));
    }
}
