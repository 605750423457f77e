/*
 * Receives the player's coin balance and the currency's display name and pushes both to the social
 * manager.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

public class CoinsPacket extends Packet {

    private int coins;
    private String coinsName = "Coins";

    @Override
    public void read(JsonObject json) {
        // The narrowing cast keeps only the low 32 bits of the long.
        coins = (int) getLong(json, "coins", 0L);
        coinsName = getString(json, "coinsName", "Coins");
    }

    @Override
    public void handle(SocketManager connection) {
        Client.INSTANCE.getSocialManager().setCoins(coins, coinsName);
    }
}
