/*
 * Receives what the player owns. Cosmetic ids go to the cosmetic manager, while owned emotes and
 * the emote wheel layout go to the emote manager together.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class OwnedCosmeticsPacket extends Packet {

    /**
     * Each list starts empty, so it reaches the managers empty unless the read helpers add to it.
     */
    private final List<String> owned = new ArrayList<>();
    private final List<String> emotes = new ArrayList<>();
    private final List<String> emoteWheel = new ArrayList<>();

    @Override
    public void read(JsonObject json) {
        AuthResultPacket.readList(json, "owned", owned);
        AuthResultPacket.readList(json, "emotes", emotes);
        AuthResultPacket.readSlots(json, "emoteWheel", emoteWheel);
    }

    @Override
    public void handle(SocketManager connection) {
        Client.INSTANCE.getCosmeticManager().setOwned(owned);
        Client.INSTANCE.getEmoteManager().setOwned(emotes, emoteWheel);
    }
}
