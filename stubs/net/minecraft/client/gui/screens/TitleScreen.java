// Stand-in for Minecraft (not the real game): the title screen (no buttons of its own here).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    /** The real title screen lays out its buttons here; the stand-in has none. */
    @Override
    protected void init() {
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
