// Stand-in for Minecraft (not the real game): the status effects the project names.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;

public final class MobEffects {
    private MobEffects() {
    }

    public static final Holder<MobEffect> SPEED =
            Holder.direct(new MobEffect("effect.minecraft.speed", "Speed"), DataComponentMap.EMPTY);
    public static final Holder<MobEffect> STRENGTH =
            Holder.direct(new MobEffect("effect.minecraft.strength", "Strength"), DataComponentMap.EMPTY);
}
