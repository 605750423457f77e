/*
 * Exercises each game hook by invoking its mixin handler through Hooks on one game booted for the
 * class, then checks the effect on client modules or game state. The game, the Minecraft instance
 * and the module singletons are shared by every test. So a test that changes a module or holds a
 * key restores it afterwards (releases keys, re-enables HitFix) for the tests after it.
 */
package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.HitBoxes;
import com.welsaro.g.HitFix;
import com.welsaro.g.KeyCodes;
import com.welsaro.g.NoHurtCam;
import com.welsaro.g.Client;
import com.welsaro.g.Freelook;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.debug.DebugScreenEntries;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The game hooks, each through the call its mixin makes on a booted game (the mixins are not applied here). */
class HooksTest {
    @TempDir
    static Path gameDir;
    static Main game;
    static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        // Points the client at a loopback port that nothing listens on, the same setting
        // Game.offline uses, so the client never signs in.
        System.setProperty("welsaro.server", "ws://127.0.0.1:1");
        game = Main.boot(gameDir, "Tester");
        mc = game.minecraft();
    }

    @Test
    void keyboardKeyTogglesItsModuleOutsideScreens() {
        var mod = Client.INSTANCE.getModuleManager().get(NoHurtCam.class);
        mod.getKeybind().set(KeyCodes.N);
        // On the title screen the tap reaches the handler but must leave the module off; this
        // relies on NoHurtCam starting off.
        game.run("open title");
        Hooks.tap(KeyCodes.N);
        assertFalse(mod.isEnabled());
        game.run("join singleplayer world");
        // Same key, now in a world: this time the tap turns the module on.
        Hooks.tap(KeyCodes.N);
        assertTrue(mod.isEnabled());
    }

    @Test
    void windowTitleAndBrandAreTheClients() {
        // Cancellable, and its return value is whatever the handler sets; the assertion reads the
        // title the handler put there.
        CallbackInfoReturnable<String> title = new CallbackInfoReturnable<>("createTitle", true);
        Hooks.call(new MinecraftMixin() { }, "welsaro$title", title);
        assertEquals("Welsaro Client " + Client.VERSION + " (26.3)", title.getReturnValue());
        CallbackInfoReturnable<String> brand = new CallbackInfoReturnable<>("getClientModName", true, "vanilla");
        // The brand handler is static, so the class is passed instead of an instance; the
        // CallbackInfoReturnable starts out holding the game's own value.
        Hooks.call(ClientBrandRetrieverMixin.class, "welsaro$brand", brand);
        assertEquals("Welsaro Client (" + Client.VERSION + ") (26.3)", brand.getReturnValue());
    }

    /** GameRendererMixin's call as getFov returns fov. */
    private static float zoomed(float fov) {
        // Seeded with the game's fov, so getReturnValueF still gives that fov if the handler
        // leaves the value alone.
        CallbackInfoReturnable<Float> ci = new CallbackInfoReturnable<>("getFov", true, fov);
        Hooks.call(new GameRendererMixin() { }, "welsaro$zoom", mc.gameRenderer.getMainCamera(), 1.0F, true, ci);
        return ci.getReturnValueF();
    }

    @Test
    void zoomKeyNarrowsTheFov() throws InterruptedException {
        game.run("join singleplayer world");
        float fov = mc.gameRenderer.getFov(mc.gameRenderer.getMainCamera(), 1.0F, true);
        // Holds the zoom key and ticks once, so the game registers the key before the handler
        // reads its state.
        game.run("hold 67"); // C
        game.run("tick");
        try {
            // Smooth zoom: the first frame starts the fade, a later one has narrowed.
            zoomed(fov);
            // The zoom fades in over real time, so a call 50 ms later must return a smaller fov
            // than the unzoomed one.
            Thread.sleep(50);
            assertTrue(zoomed(fov) < fov);
        } finally {
            // Released in finally, so a failed assertion doesn't leave the key held for the other
            // tests.
            game.run("release 67");
            game.run("tick");
        }
    }

    /** MouseHandlerTurnMixin's call where the mouse turns the player (Entity.turn scales by 0.15 into degrees). */
    private static void turn(double yRot, double xRot) {
        Hooks.call(new MouseHandlerTurnMixin() { }, "welsaro$freelook", mc.player, yRot, xRot);
    }

    @Test
    void freelookTurnsTheCameraNotThePlayer() {
        game.run("join singleplayer world");
        mc.player.setYRot(30.0F);
        game.run("hold 342"); // Left Alt
        game.run("tick");
        // With freelook held, 100 and 20 scaled by 0.15 give 15 and 3 degrees. The camera yaw
        // becomes 30 + 15 = 45 and its pitch 3, while the player keeps yaw 30.
        turn(100.0, 20.0);
        assertEquals(45.0F, Freelook.cameraYaw());
        assertEquals(3.0F, Freelook.cameraPitch());
        assertEquals(30.0F, mc.player.getYRot());
        game.run("release 342");
        game.run("tick");
        turn(100.0, 20.0);
        // Once the key is released, the same turn reaches the player instead: 30 + 15 = 45.
        assertEquals(45.0F, mc.player.getYRot());
    }

    @Test
    void missDelayIsClearedOnlyWhileHitFixIsOn() {
        var mod = Client.INSTANCE.getModuleManager().get(HitFix.class);
        MinecraftMixin afterMiss = new MinecraftMixin() { };
        // missTime is a @Shadow field set by hand, as bind would copy it, and read back after the
        // handler runs.
        afterMiss.missTime = 10;
        // The first call runs with HitFix as the module manager left it, so the test relies on
        // HitFix being on by default.
        Hooks.call(afterMiss, "welsaro$noMissDelay", new CallbackInfoReturnable<Boolean>("startAttack", false, false));
        assertEquals(0, afterMiss.missTime);
        mod.setEnabled(false);
        afterMiss.missTime = 10;
        Hooks.call(afterMiss, "welsaro$noMissDelay", new CallbackInfoReturnable<Boolean>("startAttack", false, false));
        assertEquals(10, afterMiss.missTime);
        // Turns HitFix back on for the tests that share this game.
        mod.setEnabled(true);
    }

    @Test
    void hitBoxesShowTheGamesEntityHitboxes() {
        var mod = Client.INSTANCE.getModuleManager().get(HitBoxes.class);
        mod.setEnabled(true);
        // The module drives the game's own debug entry, so both states are read from the game.
        assertTrue(mc.debugEntries.isCurrentlyEnabled(DebugScreenEntries.ENTITY_HITBOXES));
        mod.setEnabled(false);
        assertFalse(mc.debugEntries.isCurrentlyEnabled(DebugScreenEntries.ENTITY_HITBOXES));
    }
}
