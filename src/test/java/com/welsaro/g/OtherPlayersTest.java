/*
 * Tests how the client treats a second signed-in player, Bob, driven as a Peer over the backend
 * shared through Game. It checks that his loadout is requested and shown, that his emotes play,
 * and that the Cosmetics module's toggles hide cosmetics and emotes. The class setup grants both
 * players the cape and the wave and equips the cape on both. Each test starts from a fresh server
 * join with Bob's entity added, and resetToggles restores the settings so no test's toggles leak
 * into the next.
 */
package com.welsaro.g;

import java.util.UUID;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.player.AbstractClientPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Another Welsaro player (Bob, a Peer) in this client's world: his loadout, his emotes, and the
 * Cosmetics module's toggles over them and over this player's own.
 */
class OtherPlayersTest extends WithServices {
    private static Peer bob;
    private static CosmeticManager cosmetics;
    private static EmoteManager emotes;
    private static Cosmetics module;

    /** Bob and this player (Steve) own the catalogue's cape and the wave, and both wear the cape. */
    @BeforeAll
    static void bothWearTheCape() throws Exception {
        cosmetics = Client.INSTANCE.getCosmeticManager();
        emotes = Client.INSTANCE.getEmoteManager();
        // The module whose boolean settings the toggles test flips by name.
        module = Client.INSTANCE.getModuleManager().get(Cosmetics.class);
        bob = new Peer(Game.BACKEND.port(), "Bob");
        // Grants go to both Bob's uuid and this session's uuid, so either side can equip the cape.
        for (UUID player : new UUID[] {bob.uuid, Client.platform().session().getUuid()}) {
            Game.BACKEND.grant(player, "cape_stripe");
            Game.BACKEND.grant(player, "wave");
        }
        JsonObject cape = new JsonObject();
        cape.addProperty("id", "cape_stripe");
        cape.addProperty("equipped", true);
        // Bob equips from his own side with a frame; this player equips through toggle below.
        bob.send("equip_cosmetic", cape);
        // The toggle call waits until the cape is both in the registry and owned, and the wave is
        // owned.
        Game.until("the cape and wave owned", () -> cosmetics.getRegistry().get("cape_stripe") != null
                && cosmetics.isOwned(cosmetics.getRegistry().get("cape_stripe")) && !emotes.getOwnedEmotes().isEmpty());
        cosmetics.toggle(cosmetics.getRegistry().get("cape_stripe"));
    }

    @AfterAll
    static void bobLeaves() {
        bob.close();
    }

    /** This player joins a server with Bob standing beside him. */
    @BeforeEach
    void joinWithBob() {
        // A new join drops other players' loadouts, so Bob's entity is added to the new level and
        // one tick lets the client see him.
        Game.main.run("join server play.example.net:25565");
        Game.main.minecraft().level.addEntity(new AbstractClientPlayer(new GameProfile(bob.uuid, "Bob")) { });
        Game.main.tick();
    }

    @AfterEach
    void resetToggles() {
        // Every setting is reset, so each test starts with the toggles at their defaults.
        module.resetSettings();
    }

    private static Cosmetic bobsCape() {
        // The boolean is false for Bob here, while the toggles test passes true for this player's
        // own uuid.
        return cosmetics.getEquipped(bob.uuid, false, CosmeticType.CAPE);
    }

    private static void set(String toggle, boolean on) {
        ((BooleanSetting) module.getSetting(toggle)).set(on);
    }

    @Test
    void theLoadoutOfAPlayerInTheWorldIsAskedFor() {
        Game.until("Bob's loadout", () -> bobsCape() != null); // told as he put it on, or asked for
        joinWithBob(); // a new world keeps only this player's own loadout
        assertNull(bobsCape());
        // Only a fresh request from the client can bring the loadout back after the new join
        // cleared it.
        Game.until("Bob's loadout asked for", () -> bobsCape() != null);
        assertEquals("cape_stripe", bobsCape().getId());
    }

    @Test
    void anotherPlayersEmotePlays() {
        bob.send("emote", "emoteId", "wave");
        // The emote frame from Bob reaches the client as a play on his uuid.
        Game.until("Bob's wave", () -> emotes.isEmoting(bob.uuid));
        assertTrue(emotes.applyEmote(bob.uuid, new BodyPose())); // what PlayerModelMixin asks as it poses his model
    }

    @Test
    void theTogglesHideCosmeticsAndEmotesAndKeepTheView() {
        UUID self = PlayerIds.self();
        Game.until("Bob's loadout", () -> bobsCape() != null);
        set("Show Others' Cosmetics", false);
        assertNull(bobsCape());
        assertNotNull(cosmetics.getEquipped(self, true, CosmeticType.CAPE));
        set("Show My Cosmetics", false);
        assertNull(cosmetics.getEquipped(self, true, CosmeticType.CAPE));

        // The view before emoting, to compare with once third person is turned off.
        int view = Client.platform().perspective();
        emotes.playLocal(emotes.get("wave"));
        assertEquals(2, Client.platform().perspective()); // third person while emoting
        assertTrue(emotes.applyEmote(self, new BodyPose()));
        set("Show Emotes", false);
        // With emotes hidden, the pose is no longer applied even though the wave is still playing.
        assertFalse(emotes.applyEmote(self, new BodyPose()));
        emotes.stopLocal();
        set("Third Person While Emoting", false);
        // With the third-person setting off, the emote still plays, but the view stays where it
        // was.
        emotes.playLocal(emotes.get("wave"));
        assertTrue(emotes.isEmoting(self));
        assertEquals(view, Client.platform().perspective());
    }
}
