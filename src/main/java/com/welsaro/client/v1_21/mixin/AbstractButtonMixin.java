/*
 * Once Client is initialized, replaces the background sprite of every AbstractButton with
 * ButtonRenderer's drawing. The hook runs at the head of extractDefaultSprite and cancels it. It
 * then draws with the button's own bounds, its hover-or-focus state and its active flag on the
 * platform's GUI canvas, between begin and end.
 */
package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.Client;
import com.welsaro.g.ButtonRenderer;
import com.welsaro.g.MinecraftPlatform;
import com.welsaro.g.GuiCanvas;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractButton.class)
public abstract class AbstractButtonMixin {

    @Inject(method = "extractDefaultSprite", at = @At("HEAD"), cancellable = true)
    private void welsaro$drawBackground(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        // Before Client.INSTANCE is initialized the vanilla sprite is drawn. Afterwards it is always
        // cancelled and replaced.
        if (!Client.INSTANCE.isInitialized()) {
            return;
        }
        ci.cancel();

        // The cast goes through Object because the mixin class is not an AbstractButton at compile
        // time. At runtime, this is the button itself.
        AbstractButton self = (AbstractButton) (Object) this;
        GuiCanvas renderer2d = ((MinecraftPlatform) Client.platform()).modernRenderer();
        renderer2d.begin(graphics);
        // The finally block keeps begin and end paired on the canvas even if ButtonRenderer
        // throws.
        try {
            ButtonRenderer.drawBackground(
                self,
                self.getX(),
                self.getY(),
                self.getWidth(),
                self.getHeight(),
                ButtonRenderer.Style.DEFAULT,
                self.isHoveredOrFocused(),
                self.active
            );
        } finally {
            renderer2d.end();
        }
    }
}
