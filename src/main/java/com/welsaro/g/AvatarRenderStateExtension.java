/*
 * Declares paired getters and setters so an implementing render state can carry a player UUID plus
 * local, on-ground and helmet-wearing flags.
 */
package com.welsaro.g;

import java.util.UUID;

public interface AvatarRenderStateExtension {
    UUID welsaro$getPlayerId();

    void welsaro$setPlayerId(UUID playerId);

    boolean welsaro$isLocal();

    void welsaro$setLocal(boolean local);

    boolean welsaro$onGround();

    void welsaro$setOnGround(boolean onGround);

    boolean welsaro$wearingHelmet();

    void welsaro$setWearingHelmet(boolean wearingHelmet);
}
