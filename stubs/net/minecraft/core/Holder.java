// Stand-in for Minecraft (not the real game): a holder of a registry value and its components.
package net.minecraft.core;

import net.minecraft.core.component.DataComponentMap;

public interface Holder<T> {
    T value();

    /** The value's default components (EMPTY when none are bound). */
    DataComponentMap components();

    static <T> Holder<T> direct(T value, DataComponentMap components) {
        return new Direct<>(value, components);
    }

    record Direct<T>(T value, DataComponentMap components) implements Holder<T> {
    }

    /** A registry entry; its components are bound once the registry is loaded. */
    final class Reference<T> implements Holder<T> {
        private final T value;
        private DataComponentMap components;

        public Reference(T value) {
            this.value = value;
        }

        @Override
        public T value() {
            return value;
        }

        public boolean areComponentsBound() {
            return components != null;
        }

        @Override
        public DataComponentMap components() {
            // Unbound components give EMPTY in this stub, unlike Minecraft, which throws until the
            // registry binds them.
            return components == null ? DataComponentMap.EMPTY : components;
        }
    }
}
