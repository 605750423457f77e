package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/** A value selectable from a list of modes. */
public class ModeSetting extends Setting<String> {

    private final Supplier<List<String>> modes;
    private final boolean live;

    public ModeSetting(String name, String defaultMode, String... modes) {
        super(name, defaultMode);
        List<String> list = Collections.unmodifiableList(Arrays.asList(modes));
        // A fixed list, built once and unmodifiable.
        this.modes = () -> list;
        this.live = false;
    }

    /** A mode list supplied by a callback that is read on each access. */
    public ModeSetting(String name, String defaultMode, Supplier<List<String>> modes) {
        super(name, defaultMode);
        this.modes = modes;
        this.live = true;
    }

    public boolean is(String mode) {
        // The comparison ignores case.
        return get().equalsIgnoreCase(mode);
    }

    /** Move to the next (or previous) mode, wrapping around. */
    public void cycle(boolean forward) {
        List<String> options = getModes();
        if (options.isEmpty()) {
            return;
        }
        // indexOf is case-sensitive. Values from a fixed list always use the list's own spelling,
        // but a live value may not be in the list at all.
        int index = options.indexOf(get());
        if (index < 0) {
            // An unknown value steps to the first mode going forward, or to the last going
            // backward.
            index = forward ? -1 : 0;
        }
        // Adding size keeps the result non-negative when stepping back from index 0.
        index = (index + (forward ? 1 : -1) + options.size()) % options.size();
        set(options.get(index));
    }

    public List<String> getModes() {
        return modes.get();
    }

    @Override
    public void set(String value) {
        if (live) {
            // A live source accepts any non-empty value.
            if (value != null && !value.isEmpty()) {
                super.set(value);
            }
            return;
        }
        for (String mode : getModes()) {
            if (mode.equalsIgnoreCase(value)) {
                // Stores the list's spelling rather than the caller's, so "day" matching "Day" is
                // saved as "Day".
                super.set(mode);
                return;
            }
        }
        // Keep the previous value rather than storing something outside the list.
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(get());
    }

    @Override
    public void fromJson(JsonElement element) {
        // Anything other than a primitive leaves the current value in place. Strings that match no
        // mode are dropped by set.
        if (element != null && element.isJsonPrimitive()) {
            set(element.getAsString());
        }
    }
}
