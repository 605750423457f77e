package com.welsaro.g;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.junit.jupiter.api.Test;

/** A toast about another player shows that player's head. */
class ToastHeadTest extends WithServices {
    @Test
    void friendRequestToastShowsTheirHead() {
        // A Welsaro player the backend knows, named by their uuid.
        UUID friend = UUID.randomUUID();
        Game.BACKEND.grant(friend, "halo");
        d.INSTANCE.getSocialManager().sendFriendRequest(friend.toString());
        String head = "welsaro:dynamic/head/" + friend.toString().replace("-", "");
        Game.until("the toast to draw " + head, () -> drawnTextures().contains(head));
    }

    /** One frame of the toast stack, drawn as GuiMixin draws it over the HUD; the textures it blitted. */
    private static Set<String> drawnTextures() {
        GuiRenderState state = new GuiRenderState();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(state, 427, 240);
        GuiCanvas canvas = ((hx) d.platform()).modernRenderer();
        canvas.begin(graphics);
        try {
            d.INSTANCE.getNotificationManager().render(graphics.guiWidth());
        } finally {
            canvas.end();
        }
        Set<String> labels = new HashSet<>();
        state.forEachElement(element -> {
            if (element instanceof GuiGraphicsExtractor.Element blit && blit.kind().equals("blit")) {
                labels.add(blit.subject().toString());
            }
        });
        return labels;
    }
}
