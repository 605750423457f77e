package com.welsaro.g;

import java.util.UUID;

/**
 * Stats identity helpers: "self" means the active Minecraft session.
 */
public final class PlayerIds {

    private PlayerIds() {
    }

    /**
     * The uuid of the active Minecraft session, or {@code null} when there is
     * no platform or session.
     */
    public static UUID self() {
        // A missing platform or session both give null.
        GameSession session = Client.platform() == null ? null : Client.platform().session();
        return session == null ? null : session.getUuid();
    }

    /**
     * Resolve the uuid a stats fetch should target. When {@code usesSelf} is
     * true and a session exists, this returns a fresh snapshot of
     * {@link #self()}; otherwise it returns {@code currentUuid} unchanged.
     */
    public static UUID forPlayer(UUID currentUuid, boolean usesSelf) {
        if (usesSelf) {
            UUID selfUuid = self();
            // Without a session, currentUuid is returned, which may itself be null.
            if (selfUuid != null) {
                return selfUuid;
            }
        }
        return currentUuid;
    }
}
