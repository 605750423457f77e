package com.welsaro.g;

/**
 * Base class for {@link EventBus} events.
 */
public abstract class Event {
}
