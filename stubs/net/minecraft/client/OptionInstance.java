// Stand-in for Minecraft (not the real game): one option value.
package net.minecraft.client;

import com.welsaro.client.v1_21.mixin.OptionInstanceAccessor;

/** Implements the mod's accessor as the Mixin runtime would make it. */
public class OptionInstance<T> implements OptionInstanceAccessor<T> {
    private T value;

    public OptionInstance(T initialValue) {
        this.value = initialValue;
    }

    public T get() {
        return value;
    }

    @Override
    public void welsaro$setValue(T value) {
        this.value = value;
    }
}
