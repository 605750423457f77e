/*
 * Holds a bounded numeric slider value as a Double. Every write through set is snapped to the step
 * grid anchored at min and clamped to the range, and fromJson goes through set, so loaded values
 * are snapped as well. The step's decimal count is worked out once in the constructor and reused
 * for rounding stored values and for formatting getDisplayValue.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** A number between min and max, in whole steps from min (a slider). */
public class NumberSetting extends Setting<Double> {

    private final double min;
    private final double max;
    private final double step;
    /** Decimal places of the step: 1 for 0.5, 2 for 0.05, 0 for 8. */
    private final int decimals;

    public NumberSetting(String name, double defaultValue, double min, double max, double step) {
        super(name, defaultValue);
        this.min = min;
        this.max = max;
        this.step = step;
        // stripTrailingZeros gives a negative scale for whole steps such as 10 (1E+1, scale -1),
        // so the result is floored at 0.
        this.decimals = Math.max(0, BigDecimal.valueOf(step).stripTrailingZeros().scale());
    }

    public float getFloat() {
        return get().floatValue();
    }

    public int getInt() {
        // Rounds to the nearest integer, so 2.5 gives 3.
        return (int) Math.round(get());
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    /** The value with the step's decimal places: "8" for step 1, "0.25" for step 0.05. */
    public String getDisplayValue() {
        return BigDecimal.valueOf(get()).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Snaps to the nearest step from min and clamps to min..max; null and NaN are ignored. With min
     * 0.5 and step 0.05, 1.33 becomes 1.35.
     */
    @Override
    public void set(Double value) {
        if (value == null || value.isNaN()) {
            return;
        }
        // A step of zero or less turns snapping off, leaving only the clamp.
        double snapped = step > 0 ? min + Math.round((value - min) / step) * step : value;
        // Rounded to the step's places, so 0.1 steps store 0.3 rather than 0.30000000000000004.
        snapped = BigDecimal.valueOf(snapped).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
        // Clamping after snapping lands on max exactly, even when max is not on the step grid.
        super.set(Math.max(min, Math.min(max, snapped)));
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(get());
    }

    @Override
    public void fromJson(JsonElement element) {
        // Missing or non-numeric entries leave the current value unchanged.
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            set(element.getAsDouble());
        }
    }
}
