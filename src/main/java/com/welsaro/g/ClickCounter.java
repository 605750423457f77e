/*
 * Keeps one queue of click timestamps per mouse button and reports how many fall within the last
 * second. onClick appends the current time to the left queue for button 0 or the right queue for
 * button 1, ignoring other buttons. The getters prune each queue from its oldest end before
 * returning its size.
 */
package com.welsaro.g;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Current left/right click speeds for the HUD display.
 */
public final class ClickCounter {
    public static final ClickCounter INSTANCE = new ClickCounter();
    private final Deque<Long> leftClicks = new ArrayDeque<>(), rightClicks = new ArrayDeque<>();

    private ClickCounter() {
    }

    @Subscribe
    public void onClick(MouseEvent event) {
        long now = System.currentTimeMillis();
        if (event.getButton() == 0) {
            this.leftClicks.addLast(now);
        } else if (event.getButton() == 1) {
            this.rightClicks.addLast(now);
        }
    }

    public int getLeftCps() {
        return count(this.leftClicks);
    }

    public int getRightCps() {
        return count(this.rightClicks);
    }

    private static int count(Deque<Long> clicks) {
        // Entries are only removed here, when a rate is read. Only entries strictly older than the
        // cutoff are dropped, so a click exactly 1000 ms old still counts. Example: clicks at 0,
        // 400 and 1200 read at 1500 give a cutoff of 500 and a count of 1.
        long oldest = System.currentTimeMillis() - 1000L;
        while (!clicks.isEmpty() && clicks.peekFirst() < oldest) clicks.pollFirst();
        return clicks.size();
    }
}
