/*
 * Base for every menu: it owns a widget list that setup rebuilds through init, and it forwards
 * ticks, rendering and input to those widgets. Screens are linked into a chain through parent, so
 * close can return to the screen that opened this one. Subclasses add widgets in init and override
 * the hook methods; input goes to widgets first, and screen-level handling such as Escape runs
 * only after that.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;

public abstract class Screen
{
    public int width;
    public int height;

    /**
     * Filled only through addWidget; setup clears it before init, so a resize rebuilds the widgets
     * instead of duplicating them.
     */
    private final List<Widget> widgets = new ArrayList<>();
    /**
     * Set on the child by open; it stays null for a root screen, which close asks the platform to
     * dismiss.
     */
    public Screen parent;

    // stores the size, drops all widgets and rebuilds them via init()
    public final void setup(int width, int height)
    {
        // The size is stored before init runs, so init can lay widgets out from width and height.
        this.width = width;
        this.height = height;
        this.widgets.clear();
        this.init();
    }

    public void init()
    {
    }

    public void tick()
    {
        this.widgets.forEach(Widget::tick);
    }

    public void onClose()
    {
    }

    // whether the game pauses while this screen is open
    public boolean pausesGame()
    {
        return false;
    }

    // Esc closes screens by default
    public boolean closeOnEscape()
    {
        return true;
    }

    public void render(int mouseX, int mouseY, float partialTicks)
    {
        this.widgets.forEach(widget -> widget.render(mouseX, mouseY));
    }

    public boolean mouseClicked(int mouseX, int mouseY, int button)
    {
        boolean handled = false;
        // Iterates a copy, so a widget's click action may add or clear widgets without breaking
        // the loop. Only the first widget that accepts the click handles it, and every text field
        // that did not take it loses focus.
        for (Widget widget : new ArrayList<>(this.widgets))
        {
            if (!handled && widget.mouseClicked(mouseX, mouseY, button))
            {
                handled = true;
            }
            else if (widget instanceof TextField field)
            {
                field.setFocused(false);
            }
        }
        return handled;
    }

    public void mouseReleased(int mouseX, int mouseY, int button)
    {
        this.widgets.forEach(widget -> widget.mouseReleased(mouseX, mouseY, button));
    }

    public void mouseScrolled(int mouseX, int mouseY, double amount)
    {
    }

    // returns true if some widget or the screen consumed the key
    public boolean keyPressed(int keyCode)
    {
        // Widgets see keys in insertion order and the first to consume one stops the search, so a
        // widget that consumes Escape keeps the screen open.
        for (Widget widget : this.widgets)
        {
            if (widget.keyPressed(keyCode))
            {
                return true;
            }
        }
        if (keyCode == 256 && this.closeOnEscape()) // ESCAPE
        {
            this.close();
            return true;
        }
        return false;
    }

    public boolean charTyped(char chr)
    {
        for (Widget widget : this.widgets)
        {
            if (widget.charTyped(chr))
            {
                return true;
            }
        }
        return false;
    }

    public <W extends Widget> W addWidget(W widget)
    {
        this.widgets.add(widget);
        return widget;
    }

    public List<Widget> getWidgets()
    {
        return this.widgets;
    }

    public void close()
    {
        // With a parent, that same instance is reopened through the platform; only a root screen
        // is closed outright.
        if (this.parent != null)
        {
            Client.platform().openScreen(this.parent);
        }
        else
        {
            Client.platform().closeScreen(this);
        }
    }

    public void open(Screen screen)
    {
        // Links the child back to this screen, so the child's close returns here.
        screen.parent = this;
        Client.platform().openScreen(screen);
    }

    public static boolean hovered(int mouseX, int mouseY, float x, float y, float width, float height)
    {
        return Draw.isHovered(mouseX, mouseY, x, y, width, height);
    }

    public static boolean inWorld()
    {
        return Client.platform().inWorld();
    }

    public Screen getParent()
    {
        return this.parent;
    }

    public static void playClick()
    {
        Client.platform().playClickSound();
    }
}
