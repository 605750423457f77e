package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.util.function.Supplier;

/** A one-shot action rendered as a pressable button. */
public class ButtonSetting extends Setting<Boolean> {

    private final Supplier<String> label;
    private final Runnable action;

    public ButtonSetting(String name, Supplier<String> label, Runnable action) {
        // A constant false value, since a button holds no state.
        super(name, false);
        this.label = label;
        this.action = action;
    }

    public String getLabel() {
        // Read on every call, so the button text can change over time.
        return label.get();
    }

    public void press() {
        action.run();
    }

    /** Buttons carry no state and therefore never "reset". */
    @Override
    public void reset() {
    }

    @Override
    public JsonElement toJson() {
        // Nothing is written to the config, and fromJson ignores whatever is read back.
        return JsonNull.INSTANCE;
    }

    @Override
    public void fromJson(JsonElement element) {
    }
}
