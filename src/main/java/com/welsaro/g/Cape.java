/*
 * Loads a cape image lazily, and possibly several frames, from its texture source, then turns it
 * into uploaded cape and elytra textures. The first getTexture or getElytraTexture call starts an
 * asynchronous load through AssetLoader. The decoded frames are upscaled when animated, paired
 * with elytra images and uploaded on the main thread, and only then does state become READY. Until
 * then both getters return null. A failed load is logged and parks in FAILED until retryIfFailed
 * allows another attempt. For animated capes, the frame returned is picked from the wall clock, so
 * every viewer sees the same frame.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * A cape. Its image comes from {@code texture} (an http(s) URL through AssetLoader's disk cache, or a
 * {@code builtin:} file), is loaded on first use, and is uploaded once per frame together with an
 * elytra image built from it. A GIF, or a strip described by {@code animation}, plays its frames.
 */
public class Cape extends Cosmetic {
    /**
     * Moves IDLE to LOADING on first use, then to READY or FAILED; only retryIfFailed leads back
     * to IDLE.
     */
    private static final int IDLE = 0, LOADING = 1, READY = 2, FAILED = 3;

    private final String texture;
    private final JsonObject animation;
    /**
     * Volatile because it is written from the loader's callback and from the main thread, and read
     * while rendering.
     */
    private volatile int state = IDLE;
    private volatile Texture[] frames;
    private volatile Texture[] elytraFrames;
    /**
     * Milliseconds per frame, index-aligned with frames and elytraFrames; totalDuration is their
     * sum.
     */
    private int[] durations;
    private int totalDuration;

    /** {@code animation} is the strip description for ImageDecoder, or null. */
    public Cape(String id, String name, String texture, JsonObject animation) {
        super(id, name, CosmeticType.CAPE);
        this.texture = texture;
        this.animation = animation;
    }

    /** Same name, image and animation, so an existing instance (and its upload) can be kept. */
    public boolean sameSource(Cape other) {
        // animation may be null, hence Objects.equals; the id is not compared.
        return getName().equals(other.getName()) && texture.equals(other.texture) && Objects.equals(animation, other.animation);
    }

    /** After a failed load the next use loads again. */
    public void retryIfFailed() {
        if (state == FAILED) {
            state = IDLE;
        }
    }

    /** The cape frame to show now, or null while the image is not loaded. Starts the load. */
    public Texture getTexture() {
        return current(frames);
    }

    /** The elytra frame matching {@link #getTexture}, or null. */
    public Texture getElytraTexture() {
        return current(elytraFrames);
    }

    private Texture current(Texture[] textures) {
        // Only IDLE starts a load, so a load in flight or a failure is never restarted from here.
        if (state == IDLE) {
            load();
        }
        if (state != READY || textures == null) {
            return null;
        }
        if (textures.length == 1) {
            return textures[0];
        }
        // every viewer shows the same frame: the position in the loop comes from the clock
        long time = System.currentTimeMillis() % totalDuration;
        for (int i = 0; i < durations.length; i++) {
            time -= durations[i];
            if (time < 0) {
                return textures[i];
            }
        }
        return textures[textures.length - 1];
    }

    private void load() {
        // Set before the asynchronous call, so further calls in the same frame see LOADING and do
        // not start a second load.
        state = LOADING;
        AssetLoader.load(texture, new AssetLoader.Callback() {
            @Override
            public void onLoaded(byte[] data) {
                try {
                    // A decode failure is routed to onFailed, so it is logged and marked FAILED
                    // just like a download failure.
                    decoded(ImageDecoder.decode(data, animation));
                } catch (Exception ex) {
                    onFailed(ex);
                }
            }

            @Override
            public void onFailed(Exception exception) {
                Client.LOGGER.warn("Could not load cape {}: {}", getId(), exception.toString());
                state = FAILED;
            }
        });
    }

    /** Off the main thread: scales the frames, builds the elytra images, then uploads on the main thread. */
    private void decoded(FrameSequence sequence) {
        List<BufferedImage> images = sequence.getImages();
        if (images.isEmpty()) {
            throw new IllegalStateException("no frames");
        }
        // A single still image is kept at its original size; only multi-frame sequences go through
        // Upscaler.
        if (images.size() > 1) {
            images = Upscaler.upscale(images);
        }
        List<BufferedImage> wings = new ArrayList<>();
        for (BufferedImage image : images) {
            wings.add(WingTextureBuilder.build(image));
        }
        int[] times = new int[images.size()];
        int total = 0;
        for (int i = 0; i < times.length; i++) {
            // Durations are read by image index, so the sequence must supply at least one duration
            // per image.
            times[i] = sequence.getDurations().get(i);
            total += times[i];
        }
        // Effectively final copies so the main-thread lambda can capture them.
        List<BufferedImage> capeImages = images;
        int totalTime = total;
        Client.platform().runOnMainThread(() -> {
            // texture names follow the id, so a reloaded cape replaces its old upload
            String name = "cape/" + getId().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_") + "/";
            Texture[] capes = new Texture[times.length];
            Texture[] elytra = new Texture[times.length];
            for (int i = 0; i < times.length; i++) {
                capes[i] = Client.platform().uploadTexture(name + i, capeImages.get(i));
                elytra[i] = Client.platform().uploadTexture(name + "elytra_" + i, wings.get(i));
            }
            // state is written last. Because it is volatile, a thread that reads READY also sees
            // the durations and frame arrays set just before it.
            durations = times;
            totalDuration = totalTime;
            frames = capes;
            elytraFrames = elytra;
            state = READY;
        });
    }
}
