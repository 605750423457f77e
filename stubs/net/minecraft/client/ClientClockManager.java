// Stand-in for Minecraft (not the real game): the client's world clocks.
package net.minecraft.client;

import com.welsaro.g.ia;

public class ClientClockManager {
    /** One clock. Implements the mod's ia as LevelMixin would make it. */
    public static class ClientClockInstance implements ia {
        private long totalTicks;
        private boolean daylight;

        public long totalTicks() {
            return totalTicks;
        }

        /** Host side: advances the clock by one game tick. */
        public void tick() {
            totalTicks++;
        }

        @Override
        public void welsaro$setDaylightClock(boolean owned) {
            this.daylight = owned;
        }
    }
}
