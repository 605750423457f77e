package com.welsaro.g;

/**
 * Sets the weather on the client only: clear, rain or storm.
 */
public class WeatherChanger extends Module {

    private final ModeSetting weather = register(new ModeSetting("Weather", "Clear", "Clear", "Rain", "Storm"));

    public WeatherChanger() {
        super("Weather Changer", "Sets the weather just for you (clear, rain, storm)", Category.VISUAL);
        setIcon('\uEB30');
    }

    /** Rain gradient (0–1) for the chosen weather. */
    public float overrideRain(float real) {
        // The real value is ignored. Rain and Storm both give full rain.
        return weather.is("Clear") ? 0f : 1f;
    }

    /** Thunder gradient (0–1) for the chosen weather. */
    public float overrideThunder(float real) {
        // Only Storm adds thunder, so Rain means rain without thunder.
        return weather.is("Storm") ? 1f : 0f;
    }

    /** Whether the chosen weather has precipitation. */
    public boolean raining() {
        return !weather.is("Clear");
    }
}
