// Stand-in for Minecraft (not the real game): records the GUI elements of a frame, in order.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class GuiRenderState {
    private final List<GuiElementRenderState> elements = new ArrayList<>();

    public void addGuiElement(GuiElementRenderState element) {
        elements.add(element);
    }

    public void forEachElement(Consumer<GuiElementRenderState> action) {
        elements.forEach(action);
    }

    public void reset() {
        elements.clear();
    }
}
