package com.welsaro.g;

import com.welsaro.client.v1_21.mixin.GuiMixin;
import com.welsaro.client.v1_21.mixin.Hooks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A toast about another player shows that player's head. */
class ToastHeadTest extends WithServices {
    @Test
    void friendRequestToastShowsTheirHead() {
        // A Welsaro player the backend knows, named by their uuid.
        UUID friend = UUID.randomUUID();
        Game.BACKEND.grant(friend, "halo");
        Client.INSTANCE.getSocialManager().sendFriendRequest(friend.toString());
        // The texture path uses the uuid with its hyphens removed, so
        // 123e4567-e89b-12d3-a456-426614174000 becomes
        // welsaro:dynamic/head/123e4567e89b12d3a456426614174000.
        String head = "welsaro:dynamic/head/" + friend.toString().replace("-", "");
        // Each poll of the condition draws a new frame, so the test passes once the head has been
        // fetched and the toast can show it.
        Game.until("the toast to draw " + head, () -> drawnTextures().contains(head));
    }

    /** One frame of the toast stack, drawn over the HUD (GuiMixin's call); the textures it blitted. */
    private static Set<String> drawnTextures() {
        // Each call starts from an empty render state, so the set below holds only what this one
        // frame blitted.
        GuiRenderState state = new GuiRenderState();
        // 427x240 is the default 854x480 window divided by a GUI scale of 2.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(state, 427, 240);
        // Runs the mixin's notification hook directly on an empty GuiMixin instance. The
        // CallbackInfo is named for extractDebugOverlay and is not cancellable (false), so the
        // toast stack draws as it would over the HUD.
        Hooks.call(new GuiMixin() { }, "welsaro$notifications", graphics, new CallbackInfo("extractDebugOverlay", false));
        Set<String> labels = new HashSet<>();
        state.forEachElement(element -> {
            // Only blit elements count. Their subject's string form is the texture id, which is
            // what the test compares with the head path.
            if (element instanceof GuiGraphicsExtractor.Element blit && blit.kind().equals("blit")) {
                labels.add(blit.subject().toString());
            }
        });
        return labels;
    }
}
