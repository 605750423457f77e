package com.welsaro.g;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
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
        assertNotNull(d.INSTANCE.getEmoteManager().get("wave")); // the built-in emote
        assertInstanceOf(y.class, d.INSTANCE.getCosmeticManager().getRegistry().get("party_hat")); // and hat
        game.run("leave");
        d.platform().openScreen(null);
        game.run("key 66");
        game.run("tick");
        assertNull(d.platform().currentScreen()); // not in a world

        game.run("join singleplayer world");
        game.run("hold 66");
        game.run("tick 2");
        assertInstanceOf(EmoteWheel.class, d.platform().currentScreen());
        assertTrue(game.run("screen").startsWith("screen: com.welsaro.g.hy"));

        game.run("release 66");
        game.run("tick");
        assertNull(d.platform().currentScreen());
    }

    @Test
    void signedOutTheEmotesTabPlaysAnEmote() {
        game.run("join singleplayer world");
        EmoteManager emotes = d.INSTANCE.getEmoteManager();
        // ha at 427x240, emotes tab: row 0 (wave, not owned: nobody is signed in) with Play at x 219..259, wheel slot k at x 265 + 18k.
        d.platform().openScreen(ha.emotes());
        // The wheel shows owned emotes only, so the tab offers no slot for it.
        assertFalse(Game.shows(Fonts.medium(6.5f), "3"));
        game.run("click 309 91");
        assertEquals(-1, emotes.slotOf(emotes.get("wave")));
        game.run("click 239 91");
        assertTrue(emotes.isEmoting(PlayerIds.self()));
    }

    @Test
    void ownedEmoteTakesAWheelSlotAndPlaysFromTheWheel() {
        game.run("join singleplayer world");
        EmoteManager emotes = d.INSTANCE.getEmoteManager();
        emotes.stopLocal();
        emotes.setOwned(List.of("wave"), null); // as the owned list a signed-in player gets
        d.platform().openScreen(ha.emotes());
        assertTrue(Game.shows(Fonts.medium(6.5f), "3")); // the slot buttons
        game.run("click 309 91"); // slot 3
        d.platform().openScreen(null);
        game.run("hold 66");
        game.run("tick 2");
        // The wheel at 427x240 shows it in slot 3, right of the centre, and plays it from there.
        assertTrue(Game.shows(Fonts.semibold(8.5f), "Wave"));
        game.run("click 276 120");
        game.run("release 66");
        assertTrue(emotes.isEmoting(PlayerIds.self()));
        emotes.stopLocal();
        emotes.setOwned(List.of(), null);
    }

    @Test
    void runningEmoteBendsOnlyTheLimbItAnimates() {
        game.run("join singleplayer world");
        EmoteManager emotes = d.INSTANCE.getEmoteManager();
        UUID self = PlayerIds.self();
        emotes.playLocal(emotes.get("wave"));

        // What PlayerModelMixin asks of the emote manager as the model is set up.
        assertTrue(emotes.applyEmote(self, new BodyPose()));
        assertTrue(aa.isBent(self, 0));
        assertFalse(aa.isBent(self, 1));
        // The right arm redrawn in two segments of five faces, skin and sleeve, with the player's skin.
        String skin = new AvatarRenderState().skin.body().texturePath().toString();
        assertTrue(Game.drawn().contains("entity_translucent[" + skin + "]: 80"), String.join("\n", Game.drawn()));
        emotes.stopLocal();
    }
}
