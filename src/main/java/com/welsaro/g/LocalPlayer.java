package com.welsaro.g;

/** The local player, as much as the client needs. */
public interface LocalPlayer {
    double x();
    double y();
    double z();
    /**
     * Rotation angles as the game reports them; this interface fixes no range or unit.
     */
    float yaw();
    float pitch();
    int hurtTime();
    boolean onGround();
    /** Whether the player is sprinting. */
    boolean isSprinting();
    /** Whether any movement input is held. */
    boolean hasMovementInput();
}
