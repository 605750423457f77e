// Stand-in for Minecraft (not the real game): base of the option sliders.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Drawn as the track sprite, the 8 px handle sprite at the value, and the message centred. */
public abstract class AbstractSliderButton extends AbstractWidget {
    private static final Identifier SLIDER_SPRITE = Identifier.withDefaultNamespace("widget/slider");
    private static final Identifier HIGHLIGHTED_SPRITE = Identifier.withDefaultNamespace("widget/slider_highlighted");
    private static final Identifier SLIDER_HANDLE_SPRITE = Identifier.withDefaultNamespace("widget/slider_handle");
    private static final Identifier SLIDER_HANDLE_HIGHLIGHTED_SPRITE = Identifier.withDefaultNamespace("widget/slider_handle_highlighted");

    /** 0 to 1. */
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        // Clicks and drags never change value here, because onClick is the empty default, unlike
        // Minecraft's slider, which sets it from the mouse position.
        super(x, y, width, height, message);
        this.value = value;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        boolean highlighted = isHoveredOrFocused() && active;
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, highlighted ? HIGHLIGHTED_SPRITE : SLIDER_SPRITE,
                x, y, width, height, -1);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, highlighted ? SLIDER_HANDLE_HIGHLIGHTED_SPRITE : SLIDER_HANDLE_SPRITE,
                x + (int) (value * (width - 8)), y, 8, height, -1);
        Font font = Minecraft.getInstance().font;
        graphics.text(font, message, x + (width - font.width(message)) / 2, y + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }
}
