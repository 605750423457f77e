// Stand-in for Minecraft (not the real game): a status effect type.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffect {
    private final String descriptionId;
    private final String name;

    /** name is the English display name, shown since there is no language here. */
    public MobEffect(String descriptionId, String name) {
        this.descriptionId = descriptionId;
        this.name = name;
    }

    public Component getDisplayName() {
        return Component.translatableWithFallback(descriptionId, name);
    }
}
