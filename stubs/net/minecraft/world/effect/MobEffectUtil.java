// Stand-in for Minecraft (not the real game): formats an effect's remaining time.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public final class MobEffectUtil {
    private MobEffectUtil() {
    }

    /** "mm:ss", or "hh:mm:ss" from one hour; the duration in ticks is scaled, then divided by tickRate. */
    public static Component formatDuration(MobEffectInstance effect, float scale, float tickRate) {
        if (effect.isInfiniteDuration()) {
            return Component.translatableWithFallback("effect.duration.infinite", "\u221e");
        }
        int ticks = (int) Math.floor(effect.getDuration() * scale);
        int seconds = (int) Math.floor(ticks / tickRate);
        int minutes = seconds / 60;
        seconds %= 60;
        int hours = minutes / 60;
        minutes %= 60;
        return Component.literal(hours > 0
                ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds));
    }
}
