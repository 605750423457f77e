// Stand-in for Minecraft (not the real game): a fixed-size list with a fill value.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Unlike Minecraft, whose clear() refills with the fill value, clear() here throws
 * UnsupportedOperationException.
 */
public final class NonNullList<E> extends AbstractList<E> {
    private final Object[] items;

    private NonNullList(Object[] items) {
        this.items = items;
    }

    public static <E> NonNullList<E> withSize(int size, E fill) {
        Object[] items = new Object[size];
        Arrays.fill(items, Objects.requireNonNull(fill));
        return new NonNullList<>(items);
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    @SuppressWarnings("unchecked")
    public E set(int index, E value) {
        E old = (E) items[index];
        items[index] = Objects.requireNonNull(value);
        return old;
    }

    @Override
    public int size() {
        return items.length;
    }
}
