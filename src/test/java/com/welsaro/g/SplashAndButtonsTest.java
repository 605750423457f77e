/*
 * Checks what the splash and widget mixins add to a captured GUI frame. The splash test draws
 * vanilla's LoadingOverlay first, then calls LoadingOverlayMixin's handler bound to that overlay,
 * and inspects the recorded elements. The widget test runs Widgets.main in the game with the
 * mixins applied through Game.withMixins. There, the button and slider restyles are reached by
 * vanilla's own extractRenderState calls rather than by Hooks.call, and a failure shows as an
 * assertion thrown from main.
 */
package com.welsaro.g;

import com.welsaro.client.v1_21.mixin.Hooks;
import com.welsaro.client.v1_21.mixin.LoadingOverlayMixin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The early-load splash and the restyled vanilla buttons and sliders, each drawn through its mixin's call. */
class SplashAndButtonsTest {
    @TempDir
    static Path gameDir;

    /**
     * frame records every element drawn through graphics; JUnit builds a new instance for each
     * test, so each test starts with an empty frame.
     */
    private final GuiRenderState frame = new GuiRenderState();
    private final GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(frame, 427, 240);

    @BeforeAll
    static void boot() throws Exception {
        Game.offline(gameDir, "Tester");
    }

    @Test
    void splashIsDrawnOverTheLoadingOverlay() {
        // Vanilla's overlay draws its frame, then LoadingOverlayMixin's call at its end.
        LoadingOverlay overlay = new LoadingOverlay(false);
        overlay.extractRenderState(graphics, 0, 0, 1.0F);
        // Hooks.bind pairs the mixin with this overlay, as it would be inside the game; the
        // CallbackInfo passed is not cancellable.
        Hooks.call(Hooks.bind(new LoadingOverlayMixin() { }, overlay), "welsaro$render", graphics, 0, 0, 1.0F,
                new CallbackInfo("extractRenderState", false));
        List<GuiGraphicsExtractor.Element> drawn = new ArrayList<>();
        frame.forEachElement(element -> {
            if (element instanceof GuiGraphicsExtractor.Element e) drawn.add(e);
        });
        // An opaque background over the whole window, then the logo, bar and status baked into splash textures.
        assertEquals("gradient", drawn.get(0).kind());
        assertEquals(0xFF13101F, drawn.get(0).color());
        // The width compared is the window's pixel width rather than the 427 GUI width, so the
        // background spans the whole window.
        assertEquals(Minecraft.getInstance().getWindow().getWidth(), drawn.get(0).area().width());
        assertTrue(drawn.stream().anyMatch(e -> e.kind().equals("blit") && e.subject().toString().startsWith("welsaro:splash/")));
    }

    @Test
    void buttonsAndSlidersAreDrawnRounded() throws Exception {
        // Widgets gets its own with-mixins directory, passed in as args[0], so this class's
        // offline game directory is left untouched.
        Game.withMixins(Widgets.class, gameDir.resolve("with-mixins").toString());
    }

    /** In the game with the mixins applied: a vanilla button and slider drawn as the game draws them. */
    public static final class Widgets {
        public static void main(String[] args) throws Exception {
            Game.offline(Path.of(args[0]), "Tester");
            GuiRenderState frame = new GuiRenderState();
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(frame, 427, 240);
            // A mouse at -1,-1 lies outside both widgets, so neither is drawn hovered.
            Button.builder(Component.literal("Done"), pressed -> { }).bounds(10, 20, 100, 20).build().extractRenderState(graphics, -1, -1, 1.0F);
            // The subclass is anonymous because AbstractSliderButton is abstract; a value of 0.5
            // centres the handle, since 10 + 0.5 × (100 − 8) gives the 56 expected below.
            new AbstractSliderButton(10, 50, 100, 20, Component.literal("Volume"), 0.5) { }.extractRenderState(graphics, -1, -1, 1.0F);
            List<String> shapes = new ArrayList<>();
            frame.forEachElement(element -> {
                if (element instanceof ShapeRenderState shape) {
                    shapes.add(shape.bounds().x() + "," + shape.bounds().y() + " " + shape.bounds().width() + "x" + shape.bounds().height()
                            + " " + Integer.toHexString(shape.colors()[0]));
                }
            });
            // The button's dark fill and faint edge over its 100x20 at 10,20 (AbstractButtonMixin), the slider's track
            // the same at 10,50 and its handle a white pill inset in its 8x20 at 56,50 (AbstractSliderButtonMixin); each
            // with a pixel of smoothing.
            assertEquals(List.of("9,19 103x23 cc17161f", "9,19 103x23 1cffffff", "9,49 103x23 cc17161f", "9,49 103x23 1cffffff",
                    "56,52 9x17 ffffffff"), shapes);
        }
    }
}
