/*
 * Holds an animation as two parallel lists of frames and their durations in milliseconds, with one
 * entry added to each list per frame. Durations below 20 ms are raised to 20, and both lists are
 * returned as read-only views.
 */
package com.welsaro.g;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FrameSequence
{
    private final List<BufferedImage> images = new ArrayList<>();
    private final List<Integer> durations = new ArrayList<>();

    public void add(BufferedImage image, int durationMs)
    {
        this.images.add(image);
        this.durations.add(Math.max(20, durationMs));
    }

    public List<BufferedImage> getImages()
    {
        return Collections.unmodifiableList(this.images);
    }

    public List<Integer> getDurations()
    {
        return Collections.unmodifiableList(this.durations);
    }

    public int size()
    {
        return this.images.size();
    }
}
