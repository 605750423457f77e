package com.welsaro.g;

/** A GPU texture, as far as the GUI needs to know -- just its pixel size. */
public interface Texture {
    /**
     * Width and height are pixel counts, not GUI units.
     */
    int width();
    int height();
}
