/*
 * Outgoing toggle for one cosmetic: writes its id under "id" and whether it should now be equipped
 * or taken off.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

public class EquipCosmeticPacket extends Packet {
    private final String cosmeticId;
    private final boolean equipped;

    public EquipCosmeticPacket(String cosmeticId, boolean equipped) {
        this.cosmeticId = cosmeticId;
        this.equipped = equipped;
    }

    @Override
    public void write(JsonObject data) {
        data.addProperty("id", cosmeticId);
        data.addProperty("equipped", equipped);
    }
}
