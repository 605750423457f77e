// Stand-in for Fabric API (not the real library): registers mod key mappings.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /**
     * Returns the mapping it was given. Its constructor already made it known to the game (see
     * KeyMapping.get).
     */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // Accepts null and duplicates; Fabric API throws.
        return mapping;
    }
}
