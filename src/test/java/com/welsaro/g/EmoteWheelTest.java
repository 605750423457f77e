/*
 * Drives the emote wheel and the Emotes tab by key and click on one offline game, and checks the
 * pose a running emote gives the player model. The first three tests run without mixins: the wheel
 * opens from GLFW key 66 through the game's run commands, and clicks use the fixed 427x240 GUI
 * layout. The pose test needs PlayerModelMixin applied, so it runs BentLimb's main in the mixin
 * class loader, with a game of its own. Tests reset what they change, such as the owned list and
 * any playing emote.
 */
package com.welsaro.g;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The built-in emote: held B in a world opens the wheel, letting go closes it; signed out, the
 * Emotes tab plays any emote but puts only owned ones on the wheel, which plays them; a running
 * emote bends the limb it animates, drawn by the render layer.
 */
class EmoteWheelTest {

    @TempDir
    static Path gameDir;

    private static Main game;

    @BeforeAll
    static void boot() throws Exception {
        game = Game.offline(gameDir, "Steve");
    }

    @Test
    void holdingBInAWorldOpensTheWheelAndReleasingClosesIt() {
        assertNotNull(Client.INSTANCE.getEmoteManager().get("wave")); // the built-in emote
        assertInstanceOf(ModelCosmetic.class, Client.INSTANCE.getCosmeticManager().getRegistry().get("party_hat")); // and hat
        game.run("leave");
        // Leaves the world and closes any screen, so the tap is tested with nothing open.
        Client.platform().openScreen(null);
        game.run("key 66");
        game.run("tick");
        // Outside a world, the B key opens nothing.
        assertNull(Client.platform().currentScreen()); // not in a world

        game.run("join singleplayer world");
        game.run("hold 66");
        // B is held for two ticks before the wheel is expected.
        game.run("tick 2");
        assertInstanceOf(EmoteWheel.class, Client.platform().currentScreen());
        // The wheel is shown through the game-side ScreenHost that wraps it.
        assertTrue(game.run("screen").startsWith("screen: com.welsaro.g.ScreenHost"));

        game.run("release 66");
        game.run("tick");
        assertNull(Client.platform().currentScreen());
    }

    @Test
    void signedOutTheEmotesTabPlaysAnEmote() {
        game.run("join singleplayer world");
        EmoteManager emotes = Client.INSTANCE.getEmoteManager();
        // CosmeticsScreen at 427x240, emotes tab: row 0 (wave, not owned: nobody is signed in) with Play at x 219..259, wheel slot k at x 265 + 18k.
        Client.platform().openScreen(CosmeticsScreen.emotes());
        // The wheel shows owned emotes only, so the tab offers no slot for it.
        assertFalse(Game.shows(Fonts.medium(6.5f), "3"));
        // x 309 is 8 past where slot k = 2 starts (265 + 36). Without owned emotes there is no
        // slot button there, so the click assigns nothing.
        game.run("click 309 91");
        assertEquals(-1, emotes.slotOf(emotes.get("wave")));
        // 239 is the middle of the Play button (219..259) in row 0; playing works even for an
        // emote that isn't owned.
        game.run("click 239 91");
        assertTrue(emotes.isEmoting(PlayerIds.self()));
    }

    @Test
    void ownedEmoteTakesAWheelSlotAndPlaysFromTheWheel() {
        game.run("join singleplayer world");
        EmoteManager emotes = Client.INSTANCE.getEmoteManager();
        // Stops any emote left over from an earlier test, so isEmoting below proves the wheel
        // started this one.
        emotes.stopLocal();
        emotes.setOwned(List.of("wave"), null); // as the owned list a signed-in player gets
        Client.platform().openScreen(CosmeticsScreen.emotes());
        assertTrue(Game.shows(Fonts.medium(6.5f), "3")); // the slot buttons
        game.run("click 309 91"); // slot 3
        Client.platform().openScreen(null);
        game.run("hold 66");
        game.run("tick 2");
        // The wheel at 427x240 shows it in slot 3, right of the centre, and plays it from there.
        assertTrue(Game.shows(Fonts.semibold(8.5f), "Wave"));
        // y 120 is the vertical middle of 240, and x 276 is right of the horizontal centre at
        // 213.5: that is where slot 3 sits.
        game.run("click 276 120");
        game.run("release 66");
        // The emote is already playing when B is let go, with no further tick.
        assertTrue(emotes.isEmoting(PlayerIds.self()));
        emotes.stopLocal();
        // Resets ownership so other tests see the signed-out state again.
        emotes.setOwned(List.of(), null);
    }

    @Test
    void runningEmoteBendsOnlyTheLimbItAnimates() throws Exception {
        // Runs BentLimb in its own game directory under the test's temp dir; a failed assertion
        // there fails this test.
        Game.withMixins(BentLimb.class, gameDir.resolve("with-mixins").toString());
    }

    /** In the game with the mixins applied: the player model set up as the game sets it up (PlayerModelMixin). */
    public static final class BentLimb {
        /**
         * args[0] is the game directory passed through withMixins.
         */
        public static void main(String[] args) throws Exception {
            Main game = Game.offline(Path.of(args[0]), "Steve");
            game.run("join singleplayer world");
            Minecraft mc = Minecraft.getInstance();
            EmoteManager emotes = Client.INSTANCE.getEmoteManager();
            emotes.playLocal(emotes.get("wave"));
            // Built as the game builds a player renderer; extractRenderState fills the state from
            // the local player, who is now mid-emote.
            AvatarRenderer renderer = new AvatarRenderer(new EntityRendererProvider.Context(),
                    new PlayerModel(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER)));
            AvatarRenderState state = renderer.createRenderState();
            renderer.extractRenderState(mc.player, state, 1.0F);
            PlayerModel model = renderer.getModel();

            // Your own model in first person is left as the game poses it.
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            model.setupAnim(state);
            assertTrue(model.rightArm.visible);
            // The right arm's three rotations sum to zero: this is the game's own pose, untouched
            // by the emote.
            assertEquals(0.0F, model.rightArm.xRot + model.rightArm.yRot + model.rightArm.zRot);
            // Seen from behind, the wave raises the right arm, which is hidden for the render layer to draw bent.
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            model.setupAnim(state);
            // The emote has rotated the right arm and hidden it, and only that limb.
            assertNotEquals(0.0F, model.rightArm.xRot + model.rightArm.yRot + model.rightArm.zRot);
            assertFalse(model.rightArm.visible);
            assertTrue(model.leftArm.visible && model.rightLeg.visible && model.leftLeg.visible);
            // The right arm redrawn in two segments of five faces, skin and sleeve, with the player's skin.
            String skin = new AvatarRenderState().skin.body().texturePath().toString();
            // 80 vertices = two segments × five faces × two layers (skin and sleeve) × four
            // vertices. The texture is the one a fresh render state's skin carries, and the drawn
            // list is printed on failure.
            assertTrue(Game.drawn().contains("entity_translucent[" + skin + "]: 80"), String.join("\n", Game.drawn()));
            emotes.stopLocal();
            // After the emote stops, setupAnim leaves the arm visible again, so the arm is hidden
            // only while the emote runs.
            model.setupAnim(state);
            assertTrue(model.rightArm.visible);
        }
    }
}
