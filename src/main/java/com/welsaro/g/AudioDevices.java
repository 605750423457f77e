package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * The system's sound devices by mixer name, for Voice Chat's Microphone and Speakers choices. Each
 * list starts with "System Default", the choice that leaves the device to the system.
 */
public final class AudioDevices {

    private static final String SYSTEM_DEFAULT = "System Default";

    private AudioDevices() {
    }

    /** Devices that can capture (microphones). */
    public static List<String> inputs() {
        return devices(TargetDataLine.class);
    }

    /** Devices that can play (speakers, headphones). */
    public static List<String> outputs() {
        return devices(SourceDataLine.class);
    }

    /** Read afresh on each call, so a device plugged in later shows up. */
    private static List<String> devices(Class<? extends DataLine> kind) {
        List<String> names = new ArrayList<>();
        names.add(SYSTEM_DEFAULT);
        Line.Info line = new Line.Info(kind);
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            try {
                if (AudioSystem.getMixer(info).isLineSupported(line) && !names.contains(info.getName())) {
                    names.add(info.getName());
                }
            } catch (RuntimeException e) {
                // A mixer that can't be opened for inspection is left out.
            }
        }
        return names;
    }
}
