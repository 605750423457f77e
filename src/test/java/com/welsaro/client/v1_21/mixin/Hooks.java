/*
 * Drives the mod's mixin handlers by hand on a running game that has no Mixin transformer. call
 * finds a handler by name on the mixin's class chain and invokes it reflectively. key, tap and
 * click replay input by running the matching handler first and then the game's own method, as an
 * injection at HEAD would. bind copies a target's values into a mixin's @Shadow fields, so a
 * handler that reads them sees the target's state. Callers pass an anonymous subclass of the
 * mixin, or the mixin class itself for a static handler.
 */
package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.NativeKeys;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The calls the mixins make from their targets, as the Mixin runtime would make them (no runtime
 * applies them here): a handler is called on an instance of its mixin (a trivial subclass, its
 * {@code @Shadow} fields set as Mixin binds them), or on the class for a static one.
 */
public final class Hooks {
    private Hooks() {
    }

    /** Calls the mixin's handler by reflection; mixin is an instance, or the class of a static handler. */
    public static void call(Object mixin, String handler, Object... args) {
        // A Class argument means a static handler: the search starts at that class, and the
        // receiver passed to invoke is null.
        Class<?> type = mixin instanceof Class<?> c ? c : mixin.getClass();
        // The anonymous subclass that callers pass declares nothing, so the walk has to climb to
        // the mixin class that declares the handler.
        for (Class<?> k = type; k != null; k = k.getSuperclass()) {
            for (Method method : k.getDeclaredMethods()) {
                // Matching is by name only, and the first declared method with that name is
                // invoked. Overloads are not told apart, so args must fit that method's
                // parameters.
                if (!method.getName().equals(handler)) continue;
                method.setAccessible(true);
                try {
                    method.invoke(mixin instanceof Class ? null : mixin, args);
                } catch (InvocationTargetException e) {
                    // A RuntimeException from the handler reaches the test as thrown. Anything
                    // else, such as an AssertionError, arrives wrapped in an
                    // IllegalStateException.
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        // Reached only when no class in the chain declares a method of that name.
        throw new IllegalArgumentException(type + " has no handler " + handler);
    }

    /** A key pressed (action 1) or let go (0) as the game gets it: KeyboardHandlerMixin at HEAD, then keyPress. */
    public static void key(int glfwKey, int action) {
        KeyEvent event = new KeyEvent(NativeKeys.toNativeKey(glfwKey));
        // The window handle is 0 and the CallbackInfo is not cancellable, so the handler can't
        // stop the event and the game's keyPress always runs after it.
        call(new KeyboardHandlerMixin() { }, "welsaro$onKey", 0L, action, event, new CallbackInfo("keyPress", false));
        Minecraft.getInstance().keyboardHandler.keyPress(0L, action, event);
    }

    /** A key pressed and let go. */
    public static void tap(int glfwKey) {
        key(glfwKey, 1);
        key(glfwKey, 0);
    }

    /** A mouse button (0 left, 1 right, 2 middle) clicked where the mouse is: MouseHandlerMixin at HEAD, then onButton. */
    public static void click(int button) {
        MouseButtonInfo info = new MouseButtonInfo(NativeKeys.toNativeMouse(button));
        // Press (1) then release (0), each going through the mixin handler and then the game, so
        // one click makes two full passes.
        for (int action : new int[] {1, 0}) {
            call(new MouseHandlerMixin() { }, "welsaro$onButton", 0L, info, action, new CallbackInfo("onButton", false));
            Minecraft.getInstance().mouseHandler.onButton(0L, info, action);
        }
    }

    /**
     * Binds the mixin's {@code @Shadow} fields to the target's fields of the same names, as the
     * Mixin runtime does: each gets the target's value (a static one the target class's).
     */
    public static <M> M bind(M mixin, Object target) {
        try {
            // Covers @Shadow fields declared anywhere below Object in the mixin's chain, which
            // includes the supertypes of the anonymous subclass.
            for (Class<?> k = mixin.getClass(); k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    if (!field.isAnnotationPresent(Shadow.class)) continue;
                    Field source = null;
                    // Looks for a field of the same name on the target's class, then on its
                    // superclasses. The nearest declaration wins, and the field types are not
                    // compared.
                    for (Class<?> owner = target.getClass(); source == null; owner = owner.getSuperclass()) {
                        source = Arrays.stream(owner.getDeclaredFields()).filter(f -> f.getName().equals(field.getName())).findFirst().orElse(null);
                    }
                    source.setAccessible(true);
                    field.setAccessible(true);
                    // This is a one-time copy of the current value, so later changes to the
                    // target's field are not seen by the mixin. For a static source field, get
                    // ignores target.
                    field.set(mixin, source.get(target));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return mixin;
    }
}
