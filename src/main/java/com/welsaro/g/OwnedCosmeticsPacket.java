package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class OwnedCosmeticsPacket extends dw {

    private final List<String> owned = new ArrayList<>();
    private final List<String> emotes = new ArrayList<>();
    private final List<String> emoteWheel = new ArrayList<>();

    @Override
    public void read(JsonObject json) {
        ej.readList(json, "owned", owned);
        ej.readList(json, "emotes", emotes);
        ej.readSlots(json, "emoteWheel", emoteWheel);
    }

    @Override
    public void handle(dt connection) {
        d.INSTANCE.getCosmeticManager().setOwned(owned);
        d.INSTANCE.getEmoteManager().setOwned(emotes, emoteWheel);
    }
}
