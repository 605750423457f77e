package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.HitFix;
import com.welsaro.g.KeyCodes;
import com.welsaro.g.KeyEvent;
import com.welsaro.g.NoHurtCam;
import com.welsaro.g.ScreenshotToast;
import com.welsaro.g.Screenshots;
import com.welsaro.g.TimeChanger;
import com.welsaro.g.cv;
import com.welsaro.g.d;
import com.welsaro.g.da;
import com.welsaro.g.hw;
import com.welsaro.g.ia;

import java.io.File;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The game hooks, each through the call its mixin makes on a booted game (the mixins are not applied here). */
class HooksTest {
    @TempDir
    static Path gameDir;
    static Main game;
    static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        System.setProperty("welsaro.server", "ws://127.0.0.1:1");
        game = Main.boot(gameDir, "Tester");
        mc = game.minecraft();
    }

    /** KeyboardHandlerMixin: a scancode as the game gives it, posted as the mod's key. */
    private static void keyboardHook(int glfwKey) {
        d.post(new KeyEvent(hw.fromNativeKey(hw.toNativeKey(glfwKey)), mc.gui.screen() != null));
    }

    private static void hold(int glfwKey, boolean down) {
        mc.keyboardHandler.keyPress(0L, down ? 1 : 0, new net.minecraft.client.input.KeyEvent(hw.toNativeKey(glfwKey)));
        game.tick();
    }

    @Test
    void keyboardKeyTogglesItsModuleOutsideScreens() {
        var mod = d.INSTANCE.getModuleManager().get(NoHurtCam.class);
        mod.getKeybind().set(KeyCodes.N);
        game.run("open title");
        keyboardHook(KeyCodes.N);
        assertFalse(mod.isEnabled());
        game.run("join singleplayer world");
        keyboardHook(KeyCodes.N);
        assertTrue(mod.isEnabled());
    }

    @Test
    void windowTitleIsTheClients() {
        assertEquals("Welsaro Client " + d.VERSION + " (26.3)", d.INSTANCE.getWindowTitle());
    }

    @Test
    void zoomKeyNarrowsTheFov() throws InterruptedException {
        game.run("join singleplayer world");
        float fov = mc.gameRenderer.getFov(mc.gameRenderer.getMainCamera(), 1.0F, true);
        var mod = d.INSTANCE.getModuleManager().get(cv.class);
        hold(KeyCodes.C, true);
        try {
            // Smooth zoom: the first frame starts the fade, a later one has narrowed.
            mod.applyZoom(fov);
            Thread.sleep(50);
            assertTrue(mod.applyZoom(fov) < fov);
        } finally {
            hold(KeyCodes.C, false);
        }
    }

    @Test
    void freelookTurnsTheCameraNotThePlayer() {
        game.run("join singleplayer world");
        mc.player.setYRot(30.0F);
        hold(KeyCodes.LEFT_ALT, true);
        assertTrue(da.turn(15.0F, 3.0F));
        assertEquals(45.0F, da.cameraYaw());
        assertEquals(3.0F, da.cameraPitch());
        assertEquals(30.0F, mc.player.getYRot());
        hold(KeyCodes.LEFT_ALT, false);
        assertFalse(da.turn(15.0F, 3.0F));
    }

    @Test
    void missDelayIsClearedOnlyWhileHitFixIsOn() {
        var mod = d.INSTANCE.getModuleManager().get(HitFix.class);
        assertTrue(mod.noMissDelay());
        mod.setEnabled(false);
        assertFalse(mod.noMissDelay());
        assertFalse(mod.mouseDelayFix());
        mod.setEnabled(true);
    }

    @Test
    void flaggedDaylightClockShowsTheChosenTime() {
        game.run("join singleplayer world");
        var clock = mc.level.clockManager().defaultClock();
        ((ia) clock).welsaro$setDaylightClock(true);
        for (int i = 0; i < 24005; i++) clock.tick();
        var mod = d.INSTANCE.getModuleManager().get(TimeChanger.class);
        mod.setEnabled(true);
        // LevelMixin's call: the default "Day" mode keeps the day and sets tick 1000.
        assertEquals(25000L, mod.overrideTime(clock.totalTicks()));
    }

    @Test
    void savedScreenshotOpensTheToast() {
        game.run("join singleplayer world");
        Screenshot.grab(gameDir.toFile(), "shot.png", message -> { });
        File file = gameDir.resolve("screenshots").resolve("shot.png").toFile();
        assertTrue(file.isFile());
        Screenshots.onSaved(file.getAbsolutePath(), file.getName());
        assertInstanceOf(ScreenshotToast.class, d.platform().currentScreen());
        d.platform().openScreen(null);
    }
}
