// Stand-in for Minecraft (not the real game): nested GUI clip rectangles.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.gui.navigation.ScreenRectangle;

public class ScissorStack {
    private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

    /** Pushes the part of rect inside the current clip (an empty rectangle when they do not overlap). */
    public ScreenRectangle push(ScreenRectangle rect) {
        ScreenRectangle top = stack.peekLast();
        if (top != null) {
            ScreenRectangle inside = rect.intersection(top);
            rect = inside != null ? inside : new ScreenRectangle(0, 0, 0, 0);
        }
        stack.addLast(rect);
        return rect;
    }

    /** Removes the innermost clip and returns the one now in force (null when none). */
    public ScreenRectangle pop() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        stack.removeLast();
        return stack.peekLast();
    }

    /** The current clip, null when none. */
    public ScreenRectangle peek() {
        return stack.peekLast();
    }
}
