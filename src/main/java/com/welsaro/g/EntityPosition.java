/*
 * Immutable holder of one entity's id, world coordinates and type code, all public final fields.
 */
package com.welsaro.g;

/** Where one entity of the world is (a projectile or a dropped item). */
public final class EntityPosition {

    public final int id;
    public final double x;
    public final double y;
    public final double z;
    /** Passed by the platform but read by no module; the platform gives 0 for every entity. */
    public final int type;

    public EntityPosition(int id, double x, double y, double z, int type) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
    }
}
