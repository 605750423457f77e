package com.welsaro.g;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A tiny dependency-free event bus: objects register their {@link Subscribe}-
 * annotated methods and events are delivered through {@link #post(Event)}.
 * Listener delivery is synchronous on the posting thread.
 *
 * <p>Design notes:
 * <ul>
 *   <li>Dispatch is keyed on the *exact* posted event class; listeners for a
 *       superclass are not called.</li>
 *   <li>Listeners run in descending {@link Subscribe#priority()} order, ties
 *       kept in registration order. Re-sorting happens at {@link #register}
 *       time, not in the {@link #post} path.</li>
 *   <li>Listener lists are copy-on-write, so register/unregister from inside
 *       a listener does not disturb a running dispatch.</li>
 * </ul>
 */
public final class EventBus {

    /** One bound listener. */
    private static final class Listener {
        private final Object target;
        private final Method method;
        private final int priority;

        private Listener(Object target, Method method, int priority) {
            this.target = target;
            this.method = method;
            this.priority = priority;
        }
    }

    /** Exact posted-event-class to listener list. */
    private final Map<Class<? extends Event>, List<Listener>> listeners = new ConcurrentHashMap<>();

    /** Scan {@code subscriber} for {@link Subscribe} methods and register them. */
    public void register(Object subscriber) {
        // Walks superclasses so inherited annotated methods register too. Object itself is
        // skipped.
        for (Class<?> cls = subscriber.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                Subscribe annotation = method.getAnnotation(Subscribe.class);
                if (annotation == null) {
                    continue;
                }
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                    Client.LOGGER.error("Invalid @Subscribe method {}#{} (must take exactly one Event)",
                        cls.getSimpleName(), method.getName());
                    continue;
                }
                // getDeclaredMethods includes private methods, so they are made callable here.
                method.setAccessible(true);
                // The key is the declared parameter type. post looks up the exact runtime class,
                // so a listener declared for a supertype never receives subtype events.
                final Class<Event> eventType = (Class<Event>) parameters[0];
                List<Listener> list = listeners.computeIfAbsent(eventType, k -> new CopyOnWriteArrayList<>());
                // Matching is by identity, so registering the same object twice adds nothing. Two
                // distinct but equal objects both register.
                if (!containsListener(list, subscriber, method)) {
                    list.add(new Listener(subscriber, method, annotation.priority()));
                    // Re-sorted after every add, which keeps post free of sorting.
                    sort(list);
                }
            }
        }
    }

    /** Drop every listener registered against {@code subscriber}. */
    public void unregister(Object subscriber) {
        for (List<Listener> list : listeners.values()) {
            // Identity comparison. Lists left empty remain in the map.
            list.removeIf(listener -> listener.target == subscriber);
        }
    }

    /**
     * Deliver {@code event} to every matching listener. Returns {@code event}
     * so callers can chain.
     *
     * <p>Listener exceptions are logged and swallowed so one listener can't
     * stop the others.
     */
    @SuppressWarnings("unchecked")
    public <E extends Event> E post(E event) {
        List<Listener> list = listeners.get(event.getClass());
        if (list == null) {
            return event;
        }
        // Iterates a copy-on-write snapshot, so changes made during dispatch apply from the next
        // post.
        for (Listener listener : list) {
            try {
                // invoke wraps a listener's exception in InvocationTargetException, and that
                // wrapper is what gets logged.
                listener.method.invoke(listener.target, event);
            } catch (Throwable t) {
                Client.LOGGER.error("Error while dispatching {} to {}",
                    event.getClass().getSimpleName(), listener.target.getClass().getSimpleName(), t);
            }
        }
        return event;
    }

    private static boolean containsListener(List<Listener> list, Object target, Method method) {
        for (Listener listener : list) {
            if (listener.target == target && listener.method.equals(method)) {
                return true;
            }
        }
        return false;
    }

    private static void sort(List<Listener> list) {
        // Highest priority first. Stable, so same-priority listeners keep their
        // registration order. CopyOnWriteArrayList doesn't expose an in-place
        // sort, so rebuild it from a sorted snapshot.
        List<Listener> sorted = new ArrayList<>(list);
        sorted.sort((a, b) -> Integer.compare(b.priority, a.priority));
        list.clear();
        list.addAll(sorted);
    }
}
