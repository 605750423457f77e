/*
 * Immutable record of a player's UUID and name together with a position. All fields are final and
 * set once by the constructor.
 */
package com.welsaro.g;

import java.util.UUID;

/** Another player in the world: who, and where. */
public final class OtherPlayer {

    public final UUID uuid;
    public final String name;
    public final double x;
    public final double y;
    public final double z;

    public OtherPlayer(UUID uuid, String name, double x, double y, double z) {
        this.uuid = uuid;
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
