// Stand-in for Minecraft (not the real game): the client's world clocks.
package net.minecraft.client;

import com.welsaro.g.DaylightClockMarker;

public class ClientClockManager {
    private final ClientClockInstance defaultClock = new ClientClockInstance();

    /** The clock the level's time of day is read from. */
    public ClientClockInstance defaultClock() {
        return defaultClock;
    }

    /** One clock. Implements the mod's ia as LevelMixin would make it. */
    public static class ClientClockInstance implements DaylightClockMarker {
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
