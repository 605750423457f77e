/*
 * Carries the server's cosmetic catalog, emote list and disabled ids, and passes all three to the
 * cosmetic manager in one call.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class CosmeticsCatalogPacket extends Packet {

    private JsonArray cosmetics = new JsonArray();
    /**
     * Unlike the other two arrays, this has no empty default, so a packet without an emotes array
     * passes null to applyCatalog.
     */
    private JsonArray emotes;
    private JsonArray disabled = new JsonArray();

    @Override
    public void read(JsonObject json) {
        if (json.has("cosmetics") && json.get("cosmetics").isJsonArray()) {
            cosmetics = json.getAsJsonArray("cosmetics");
        }
        if (json.has("emotes") && json.get("emotes").isJsonArray()) {
            emotes = json.getAsJsonArray("emotes");
        }
        if (json.has("disabled") && json.get("disabled").isJsonArray()) {
            disabled = json.getAsJsonArray("disabled");
        }
    }

    @Override
    public void handle(SocketManager connection) {
        Client.INSTANCE.getCosmeticManager().applyCatalog(cosmetics, emotes, disabled, true);
    }
}
