/*
 * Records the player's position and facing once per tick and plays the recording back as an
 * on-screen guide. Key presses move a single mode field between IDLE, RECORDING and PLAYING;
 * onTick appends frames only while recording, and each 2D render calls advance before draw so the
 * drawn guide matches the updated playhead. The playhead is a fractional frame index advanced by
 * wall-clock time at 20 frames per second times Speed, and draw interpolates between the two
 * frames around it. The frames list is shared by all of these and is replaced only when a new
 * recording starts or the Clear button is pressed.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;

/**
 * Records a run of your movement and plays it back as a path you can loop.
 *
 * <p>Playback draws a guide dot and a facing arrow tracking the recording,
 * projected through the camera. Keys toggle recording and playback.
 */
public class Replay extends Module {

    /**
     * Values for the mode field; only one of recording or playing can be active at a time.
     */
    private static final int IDLE = 0;
    private static final int RECORDING = 1;
    private static final int PLAYING = 2;

    /** Recording stops after this many ticks. */
    private static final int MAX_FRAMES = 6000;

    private final KeySetting recordKey = register(new KeySetting("Record Key", -1));
    private final KeySetting playKey = register(new KeySetting("Play Key", -1));
    private final NumberSetting speed = register(new NumberSetting("Speed", 1.0, 0.25, 4.0, 0.25));
    private final BooleanSetting loop = register(new BooleanSetting("Loop", false));
    private final BooleanSetting showPath = register(new BooleanSetting("Show Path", true));
    private final ColorSetting colour = register(new ColorSetting("Colour", 0xFF7C5CFF));
    /**
     * Pressing the button empties the recording and returns to IDLE, which also stops any
     * playback.
     */
    private final ButtonSetting clear = register(new ButtonSetting("Clear Recording", () -> "Clear", this::clearRecording));

    /** Flat records: x, y, z, yaw, pitch. */
    private final List<double[]> frames = new ArrayList<>();
    private int mode = IDLE;
    /**
     * Fractional frame index; 2.5 means halfway between frames 2 and 3.
     */
    private double playhead;
    /**
     * Wall-clock time in ms of the last advance, used to turn elapsed real time into frames.
     */
    private long lastAdvanceMs;

    public Replay() {
        super("Replay", "Record and replay your movement path for montages", Category.VISUAL);
        setIcon('\uEA54');
    }

    @Override
    public void onDisable() {
        // Only the mode is reset; the recorded frames stay available after re-enabling.
        mode = IDLE;
    }

    /** True while a recording or its playback has anything to draw or track. */
    public boolean needsProjection() {
        return isEnabled() && mode != IDLE && showPath.get();
    }

    private void clearRecording() {
        frames.clear();
        mode = IDLE;
    }

    @Subscribe
    public void onKey(KeyEvent event) {
        // Keys typed while a GUI is focused never start or stop recording or playback.
        if (event.isInGui()) {
            return;
        }
        int key = event.getKeyCode();
        // The record key is checked first, so if both keys are bound to the same key only
        // recording toggles.
        if (recordKey.isBound() && key == recordKey.get()) {
            if (mode == RECORDING) {
                mode = IDLE;
            } else {
                // Starting a recording discards the previous one, including while it was playing.
                frames.clear();
                mode = RECORDING;
            }
        } else if (playKey.isBound() && key == playKey.get()) {
            if (mode == PLAYING) {
                mode = IDLE;
            } else if (frames.size() > 1) {
                mode = PLAYING;
                playhead = 0;
                // Resetting the clock here keeps the first advance from jumping by all the time
                // spent idle.
                lastAdvanceMs = System.currentTimeMillis();
            }
        }
    }

    @Subscribe
    public void onTick(EmptyEvent tick) {
        if (mode != RECORDING || !game().inWorld()) {
            return;
        }
        LocalPlayer player = game().player();
        if (player == null) {
            return;
        }
        // One frame per tick; advance and timeOf both treat frames as 20 per second.
        frames.add(new double[]{
                player.x(), player.y(), player.z(), player.yaw(), player.pitch()
        });
        // At 6000 frames (5:00 at 20 per second) recording stops by itself.
        if (frames.size() >= MAX_FRAMES) {
            mode = IDLE;
        }
    }

    @Subscribe
    public void onRender2D(Render2DEvent event) {
        try {
            advance();
            draw(game().worldRenderView(event.getPartialTicks()), event.getWidth());
        } catch (RuntimeException e) {
            DebugLog.notifyThrottled("replay-render", "Replay",
                    "render error: " + e, 15000L);
        }
    }

    private void advance() {
        if (mode != PLAYING) {
            return;
        }
        long now = System.currentTimeMillis();
        // Example: 50 ms since the last render at Speed 2 gives 0.05 × 20 × 2 = 2 frames.
        double deltaTicks = (now - lastAdvanceMs) / 1000.0 * 20.0 * speed.get();
        lastAdvanceMs = now;
        playhead += deltaTicks;

        int last = frames.size() - 1;
        // When looping, the overshoot past the last frame is dropped and playback restarts exactly
        // at frame 0; otherwise it stops on the last frame.
        if (playhead >= last) {
            if (loop.get()) {
                playhead = 0;
            } else {
                playhead = last;
                mode = IDLE;
            }
        }
    }

    private void draw(WorldRenderView view, int screenWidth) {
        int accent = colour.get();
        if (mode == RECORDING) {
            // A progress of -1 tells drawStatus to leave out the progress bar.
            drawStatus(screenWidth, 0xFFE0433D, "REC " + timeOf(frames.size()), -1);
        } else if (mode == PLAYING) {
            // The Math.max keeps the divisor at least 1; with 101 frames and playhead 50, progress
            // is 50/100 = 0.5.
            int last = Math.max(1, frames.size() - 1);
            drawStatus(screenWidth, 0xFF54E38A, "REPLAY", playhead / last);
        }

        // The status pill above is still drawn with a screen open; only the world-space path and
        // guide are suppressed.
        if (view == null || !game().inWorld() || game().isScreenOpen()) {
            return;
        }
        if (!showPath.get() || frames.size() < 2) {
            return;
        }

        // The whole recorded path, as a faint guide line.
        WorldRenderView.ScreenPoint previous = null;
        for (int i = 0; i < frames.size(); i++) {
            double[] frame = frames.get(i);
            // The path is raised 0.1 above the recorded position; points that fail to project
            // break the line instead of joining across the gap.
            WorldRenderView.ScreenPoint point = view.project(frame[0], frame[1] + 0.1, frame[2]);
            if (previous != null && point != null) {
                Draw.drawLine(previous.x, previous.y, point.x, point.y,
                        1.5f, Colors.withAlpha(accent, 90));
            }
            previous = point;
        }

        if (mode != PLAYING) {
            return;
        }

        // Interpolated guide position/facing at the playhead.
        int index = (int) Math.floor(playhead);
        double fraction = playhead - index;
        // Both indices are clamped, so at the final frame from and to are the same frame and the
        // guide rests there.
        double[] from = frames.get(Math.min(index, frames.size() - 1));
        double[] to = frames.get(Math.min(index + 1, frames.size() - 1));
        double x = lerp(from[0], to[0], fraction);
        double y = lerp(from[1], to[1], fraction) + 1.0; // raised above the recorded position
        double z = lerp(from[2], to[2], fraction);
        float yaw = (float) lerp(from[3], to[3], fraction);
        float pitch = (float) lerp(from[4], to[4], fraction);

        WorldRenderView.ScreenPoint head = view.project(x, y, z);
        if (head == null) {
            return;
        }

        // An arrow showing where the guide is looking, ahead of it.
        double look = 1.5;
        double radYaw = Math.toRadians(yaw);
        double radPitch = Math.toRadians(pitch);
        // Direction from yaw and pitch: yaw 0, pitch 0 points along +z, and positive pitch tilts
        // the arrow downward through the negative sine.
        double lookX = x + -Math.sin(radYaw) * Math.cos(radPitch) * look;
        double lookY = y + -Math.sin(radPitch) * look;
        double lookZ = z + Math.cos(radYaw) * Math.cos(radPitch) * look;
        WorldRenderView.ScreenPoint lookTip = view.project(lookX, lookY, lookZ);
        if (lookTip != null) {
            Draw.drawLine(head.x, head.y, lookTip.x, lookTip.y, 2f, Colors.withAlpha(accent, 230));
        }
        // A 4 px white circle under a 3 px accent circle leaves a white ring; OR-ing 0xFF000000
        // forces the accent fully opaque.
        Draw.drawCircle(head.x, head.y, 4f, 0xFFFFFFFF);
        Draw.drawCircle(head.x, head.y, 3f, accent | 0xFF000000);
    }

    /**
     * Draws a 92×20 panel centred at the top of the screen; a negative progress hides the bar,
     * other values are clamped to 0..1 for its fill.
     */
    private void drawStatus(int screenWidth, int dotColour, String label, double progress) {
        float width = 92;
        float height = 20;
        float x = screenWidth / 2f - width / 2f;
        float y = 6;
        Draw.drawRoundedRect(x, y, width, height, 6, 0xA0000000);
        Draw.drawCircle(x + 12, y + height / 2f, 3.5f, dotColour);
        Text.draw(label, x + 22, y + 6, 0xFFFFFFFF, true);

        if (progress >= 0) {
            float barX = x + 6;
            float barY = y + height - 4.5f;
            float barWidth = width - 12;
            Draw.drawRoundedRect(barX, barY, barWidth, 2.5f, 1.25f, 0x40FFFFFF);
            Draw.drawRoundedRect(barX, barY, (float) (barWidth * Math.max(0, Math.min(1, progress))),
                    2.5f, 1.25f, dotColour);
        }
    }

    private static String timeOf(int frames) {
        // Example: 1250 frames is 62 whole seconds, formatted as "1:02".
        int totalSeconds = frames / 20;
        return String.format("%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    private static double lerp(double a, double b, double fraction) {
        return a + (b - a) * fraction;
    }
}
