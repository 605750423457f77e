package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Capes and model cosmetics from catalogue entries, the built-in set, and emote-bent limbs, in the
 * booted game, whose textures are the images the client uploads to its texture manager.
 */
class CosmeticsTest {

    @TempDir
    static Path gameDir;

    private static Main game;

    @BeforeAll
    static void boot() throws Exception {
        game = Game.offline(gameDir, "Steve");
        d.INSTANCE.getModuleManager().get(Cosmetics.class).setEnabled(true);
    }

    /** The pixels the client uploaded under this texture name, or null. */
    private static NativeImage uploaded(String name) {
        return game.minecraft().getTextureManager().getTexture(Identifier.fromNamespaceAndPath("welsaro", "dynamic/" + name))
                instanceof DynamicTexture texture ? texture.getPixels() : null;
    }

    @Test
    void animatedCapeFromCatalogueUploadsEveryFrameWithItsElytra() {
        CosmeticManager manager = d.INSTANCE.getCosmeticManager();
        manager.applyCatalog(catalogue("[{\"id\":\"strip\",\"type\":\"CAPE\",\"texture\":\"builtin:test/cape_strip.png\","
                + "\"animation\":{\"frametime\":2}}]"), null, new JsonArray(), false);
        x cape = (x) manager.getRegistry().get("strip");

        await(cape::getTexture);

        // a 64x64 strip of two 64x32 frames, red over blue, upscaled by the same factor
        assertEquals(512, cape.getTexture().width());
        assertEquals(0xFFFF0000, uploaded("cape/strip/0").getPixel(100, 100));
        assertEquals(0xFF0000FF, uploaded("cape/strip/1").getPixel(100, 100));
        assertNotNull(uploaded("cape/strip/elytra_1"));
        assertTrue(cape.getElytraTexture() instanceof hx.ModernTexture elytra && elytra.id().getPath().startsWith("dynamic/cape/strip/elytra_"));
    }

    @Test
    void modelFromCatalogueDrawsEachPartOnItsBoneWithItsMaterial() {
        CosmeticManager manager = d.INSTANCE.getCosmeticManager();
        manager.applyCatalog(catalogue("[{\"id\":\"wings\",\"type\":\"WINGS\",\"model\":\"builtin:test/wings.obj\","
                + "\"config\":{\"parts\":{\"right\":{\"bone\":\"right_arm\",\"glow\":true}}}}]"), null, new JsonArray(), false);
        o wings = manager.getRegistry().get("wings");

        Recorder recorder = await(() -> drawn(wings, new ab()));

        assertEquals(List.of("BODY ffff8000", "RIGHT_ARM glow ffff8000"), recorder.quads);
    }

    @Test
    void builtInSetGivesTheHatAndTheWaveEmote() {
        CosmeticManager manager = d.INSTANCE.getCosmeticManager();

        o hat = manager.getRegistry().get("party_hat");
        assertInstanceOf(y.class, hat);
        assertEquals(CosmeticType.HAT, hat.getType());
        assertEquals("Party Hat", hat.getName());
        assertEquals("Wave", manager.getEmotes().get(0).getName());
        Recorder recorder = await(() -> drawn(hat, new ab()));
        assertEquals(5, recorder.quads.size());
        assertTrue(recorder.quads.stream().allMatch(quad -> quad.startsWith("HEAD ")));

        ab helmet = new ab();
        helmet.wearingHelmet = true;
        assertNull(drawn(hat, helmet));
    }

    @Test
    void runningEmoteBendsOnlyTheLimbItAnimates() {
        EmoteManager emotes = d.INSTANCE.getEmoteManager();
        UUID player = UUID.randomUUID();
        emotes.play(player, emotes.get("wave"));

        assertTrue(emotes.applyEmote(player, new BodyPose()));
        assertTrue(aa.isBent(player, 0));
        assertFalse(aa.isBent(player, 1));

        Recorder recorder = new Recorder();
        aa.render(recorder, player, d.platform().uploadTexture("skin", new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB)), false);
        // two segments of five faces, skin and sleeve; the first is the top of the right arm
        assertEquals(20, recorder.quads.size());
        assertTrue(recorder.quads.stream().allMatch(quad -> quad.startsWith("RIGHT_ARM ffffffff uv ")));
        assertEquals("RIGHT_ARM ffffffff uv 0.75,0.25", recorder.quads.get(0));
    }

    private static JsonArray catalogue(String json) {
        return JsonParser.parseString(json).getAsJsonArray();
    }

    /** A recorder holding what the cosmetic drew, or null when it drew nothing (still loading). */
    private static Recorder drawn(o cosmetic, ab context) {
        Recorder recorder = new Recorder();
        cosmetic.render(recorder, context);
        return recorder.quads.isEmpty() ? null : recorder;
    }

    private static <T> T await(java.util.function.Supplier<T> value) {
        long end = System.currentTimeMillis() + 5000;
        T result;
        while ((result = value.get()) == null) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
        return result;
    }

    /** Notes each quad as "BONE [glow] colour [uv u,v]" with the bone last attached. */
    static final class Recorder extends ac {
        final List<String> quads = new ArrayList<>();
        private String bone = "NONE";
        private boolean glowing;

        @Override
        public void attach(Bone bone) {
            this.bone = bone.name();
        }

        @Override
        public void push() {
        }

        @Override
        public void pop() {
        }

        @Override
        public void translate(float x, float y, float z) {
        }

        @Override
        public void rotate(float degrees, float x, float y, float z) {
        }

        @Override
        public void scale(float x, float y, float z) {
        }

        @Override
        public void quad(float ax, float ay, float az, int acol, float bx, float by, float bz, int bcol,
                         float cx, float cy, float cz, int ccol, float dx, float dy, float dz, int dcol) {
            quads.add(bone + (glowing ? " glow " : " ") + Integer.toHexString(acol));
        }

        @Override
        public void texturedQuad(float[] positions, float[] uvs, int[] colors) {
            quads.add(bone + (glowing ? " glow " : " ") + Integer.toHexString(colors[0]) + " uv " + uvs[0] + "," + uvs[1]);
        }

        @Override
        public void texture(Texture texture) {
        }

        @Override
        public boolean litByGame() {
            return true;
        }

        @Override
        public void setGlow(boolean glowing) {
            this.glowing = glowing;
        }
    }
}
