package com.welsaro.g;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an event-listener method. The annotated method must take exactly one
 * {@link Event} parameter; it runs when that event is posted on the
 * {@link EventBus}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    /** Higher priority runs first; ties keep registration order. */
    int priority() default 0;
}
