/*
 * Bridges vanilla's screen lifecycle to a hosted toolkit screen. init sets the hosted screen up at
 * the current size. Each frame wraps its render between begin and end on the shared GuiCanvas and
 * records the time taken. Input callbacks are converted to int coordinates and toolkit key and
 * button codes before being forwarded, while tick, removed and the pause query pass straight
 * through. returnTo is only stored here for callers to read.
 */
package com.welsaro.g;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A vanilla {@link Screen} that only hosts an {@link Screen} and routes the client's
 * input to it, boxing the input events into the {@code (int, int, int)}
 * surface the widgets consume.
 */
public final class ScreenHost extends Screen {
    /**
     * The fully qualified name tells the toolkit Screen apart from the vanilla Screen this class
     * extends.
     */
    private final com.welsaro.g.Screen screen;
    private final Screen returnTo;

    public ScreenHost(com.welsaro.g.Screen screen, Screen returnTo) {
        super(Component.literal("Welsaro"));
        this.screen = screen;
        this.returnTo = returnTo;
    }

    public com.welsaro.g.Screen getScreen() {
        return screen;
    }

    /**
     * Returned exactly as given; nothing in this class navigates to it.
     */
    public Screen getReturnTo() {
        return returnTo;
    }

    private static GuiCanvas renderer() {
        // Assumes the platform is a MinecraftPlatform; any other platform throws ClassCastException here.
        return ((MinecraftPlatform) Client.platform()).modernRenderer();
    }

    @Override
    public void init() {
        // typing reaches the hosted screen through charTyped
        minecraft.textInputManager().stopTextInput();
        // width and height are the vanilla screen's GUI-scaled size, already set when init is
        // called, so the hosted screen lays itself out to match.
        screen.setup(width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GuiCanvas renderer = renderer();
        // The finally block closes the renderer's frame even when the hosted render throws.
        long started = FrameProfiler.start();
        renderer.begin(graphics);
        try {
            screen.render(mouseX, mouseY, partialTick);
        } finally {
            renderer.end();
        }
        FrameProfiler.end(FrameProfiler.Section.SCREEN, started);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // the toolkit supplies its own background
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Coordinates are truncated to int, and the native button is turned back into the
        // zero-based numbering the widgets use.
        return screen.mouseClicked((int) event.x(), (int) event.y(),
                NativeKeys.fromNativeMouse(event.buttonInfo().button()));
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        screen.mouseReleased((int) event.x(), (int) event.y(),
                NativeKeys.fromNativeMouse(event.buttonInfo().button()));
        // Releases are always reported as consumed, whatever the hosted screen does with them.
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Horizontal-only scrolling is dropped but still reported as consumed.
        if (scrollY != 0.0) {
            // Only the vertical amount is forwarded, still as a double, while the pointer
            // coordinates are truncated to int.
            screen.mouseScrolled((int) mouseX, (int) mouseY, scrollY);
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Keys missing from the table reach the hosted screen as -1.
        return screen.keyPressed(NativeKeys.fromNativeKey(event.key()));
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        int codepoint = event.codepoint();
        // The hosted screen takes a single char, so supplementary code points such as U+1F600 are
        // rejected and reported unhandled.
        return Character.isBmpCodePoint(codepoint) && screen.charTyped((char) codepoint);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // the hosted screen handles ESC itself
        return false;
    }

    @Override
    public void tick() {
        // The hosted screen ticks only while this host is the active vanilla screen.
        screen.tick();
    }

    @Override
    public void removed() {
        // text input must not survive into the next screen
        minecraft.textInputManager().stopTextInput();
        // Text input stops before the hosted screen's onClose runs.
        screen.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // the hosted screen decides whether the game pauses
        return screen.pausesGame();
    }
}
