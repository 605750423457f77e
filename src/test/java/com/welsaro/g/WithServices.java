package com.welsaro.g;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

/** A test class that boots the game as Steve, signed in to the backend stand-in, with the outside services' stand-in up. */
abstract class WithServices {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        Game.services();
        Game.boot(gameDir);
    }

    @AfterAll
    static void stop() {
        Game.stop();
    }
}
