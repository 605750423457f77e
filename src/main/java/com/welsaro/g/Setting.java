/*
 * Base for typed module settings. It holds the current value alongside the default, while
 * subclasses supply the JSON conversion and may override set to enforce their own rules.
 * Visibility is a supplier evaluated on every isVisible call, so it follows other settings live
 * instead of being fixed once.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;

import java.util.function.BooleanSupplier;

/** A named module setting: resettable, saved to the config as JSON, optionally shown only on a condition. */
public abstract class Setting<T> {

    private final String name;
    private final T defaultValue;
    private T value;
    /**
     * Defaults to always shown. visibleWhen replaces this supplier outright and does not combine
     * it with an earlier condition.
     */
    private BooleanSupplier visible = () -> true;

    public Setting(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
        // Stored directly: a subclass's own fields (bounds, modes) are not set yet.
        this.value = defaultValue;
    }

    public String getName() {
        return name;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    /** Goes through set, so a subclass's rules apply to the default too. */
    public void reset() {
        set(defaultValue);
    }

    /** The value as ConfigManager writes it under the setting's name. */
    public abstract JsonElement toJson();

    /** Reads back what toJson wrote. JSON of another kind leaves the current value in place. */
    public abstract void fromJson(JsonElement element);

    public boolean isVisible() {
        return visible.getAsBoolean();
    }

    /** The settings list shows this setting only while the condition holds. */
    public void visibleWhen(BooleanSupplier condition) {
        this.visible = condition;
    }
}
