/*
 * Once Client is initialized, redirects each blitSprite call inside AbstractSliderButton's widget
 * extraction to custom drawing; before that, the original call runs unchanged. A sprite whose path
 * contains "handle" becomes a rounded rectangle inset from the handle's bounds. Every other sprite
 * is drawn as the track by ButtonRenderer, using the slider's hover and active state. All custom
 * drawing sits between begin and end on the platform canvas.
 */
package com.welsaro.client.v1_21.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.welsaro.g.Client;
import com.welsaro.g.ButtonRenderer;
import com.welsaro.g.Draw;
import com.welsaro.g.MinecraftPlatform;
import com.welsaro.g.GuiCanvas;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(AbstractSliderButton.class)
public abstract class AbstractSliderButtonMixin {

    @Redirect(
        method = "extractWidgetRenderState",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIIII)V"
        )
    )
    private void welsaro$slider(GuiGraphicsExtractor graphics, RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int colour) {
        if (!Client.INSTANCE.isInitialized()) {
            // The colour argument is used only on this path; the custom drawing below ignores it.
            graphics.blitSprite(pipeline, sprite, x, y, width, height, colour);
            return;
        }

        AbstractSliderButton self = (AbstractSliderButton) (Object) this;
        GuiCanvas renderer2d = ((MinecraftPlatform) Client.platform()).modernRenderer();

        renderer2d.begin(graphics);
        try {
            if (sprite.getPath().contains("handle")) {
                // The inset is 1 pixel on each side and 3 pixels top and bottom, so an 8 by 20
                // handle becomes a 6 by 14 rectangle with radius 3. It is white when active and
                // grey otherwise.
                Draw.drawRoundedRect(x + 1, y + 3, width - 2, height - 6, 3F, self.active ? 0xFFFFFFFF : 0xFF9A98A8);
            } else {
                ButtonRenderer.drawBackground(self, x, y, width, height, ButtonRenderer.Style.DEFAULT, self.isHoveredOrFocused(), self.active);
            }
        } finally {
            // Runs even if drawing throws, keeping begin and end paired.
            renderer2d.end();
        }
    }
}
