// Stand-in for Minecraft (not the real game): the sound events the project names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {
    }

    /**
     * A direct holder in this stub; Minecraft's is a registry reference.
     */
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(
            new SoundEvent(Identifier.withDefaultNamespace("ui.button.click")), DataComponentMap.EMPTY);
}
