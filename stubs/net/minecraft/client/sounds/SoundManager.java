// Stand-in for Minecraft (not the real game): plays sounds; here it only keeps what was played.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        playing.add(sound);
    }

    /** True once the sound was played (there is no audio here, so it never ends). */
    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }
}
