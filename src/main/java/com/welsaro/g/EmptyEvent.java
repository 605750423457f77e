package com.welsaro.g;

/** Event without any payload. */
public class EmptyEvent extends Event {
}
