// Stand-in for Minecraft (not the real game): base class of every full-window screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Draws its widgets and hands clicks to them; Escape closes it. */
public abstract class Screen {
    /** SDL scancode. */
    private static final int KEY_ESCAPE = 41;

    protected final Component title;
    protected Minecraft minecraft;
    protected int width;
    protected int height;

    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by Gui.setScreen: takes the game and the scaled size, drops the old widgets, then init(). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {
    }

    /** The widget list, as Fabric's screen mixin exposes it to Screens.getWidgets. */
    public final List<AbstractWidget> fabric_getButtons() {
        return widgets;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : new ArrayList<>(widgets)) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * The game also focuses the child that took the click and, for the left button, starts a drag;
     * this stub only returns whether a widget took it.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : new ArrayList<>(widgets)) {
            if (widget.mouseClicked(event, doubleClick)) return true;
        }
        return false;
    }

    /**
     * The game passes releases, scrolls and typed characters to its children; this stub returns
     * false.
     */
    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.key() == KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public void tick() {
    }

    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }
}
