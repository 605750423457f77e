/*
 * Loads a model cosmetic in the background the first time it is rendered, then draws its parts on
 * the player's bones every frame. load() fetches and parses the OBJ, its material library and
 * texture images off the main thread, and builds the parts list there. It then hands the images to
 * the main thread, which uploads them and publishes the parts. The volatile state, parts and
 * disposed fields are all the render path reads to decide whether to start a load, skip drawing or
 * draw. Each part keeps its own bone, placement, pivot, glow flag, per-state animation expressions
 * and per-face corner colours, all resolved once at load, so render only evaluates the expressions
 * and emits quads.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A hat, wings or halo: an OBJ model (with its .mtl and textures beside it) drawn on the player's
 * bones, loaded on first render.
 * <p>
 * The model is in pixels (1/16 block), y up, the player facing -z, with the origin at the bone's
 * pivot. The config (for built-ins, the whole cosmetic.json) may hold:
 *
 * <pre>bone       HEAD, BODY, RIGHT_ARM, LEFT_ARM, RIGHT_LEG or LEFT_LEG; by default BODY for wings, else HEAD
 * position   [x, y, z] pixels, rotation [x, y, z] degrees, scale (a number): placement on the bone
 * glow       true draws the model unlit and emissive
 * parts      {"&lt;object or group&gt;": {bone, pivot [x, y, z], glow}}: settings for one part of the model
 * animations {"idle" | "fly" | "sneak": {"&lt;part&gt;": {rotation, position}}}: per-part offsets, numbers or
 *            Molang over query.anim_time (seconds of the player's age); "fly" plays off the ground,
 *            "sneak" while sneaking, and both fall back to "idle"</pre>
 *
 * Hats are hidden while the player wears a helmet.
 */
public class ModelCosmetic extends Cosmetic {
    /**
     * Lifecycle: the first render moves IDLE to LOADING, the main-thread callback moves LOADING to
     * READY, and any exception moves LOADING to FAILED; retryIfFailed is the only way back from
     * FAILED to IDLE.
     */
    private static final int IDLE = 0, LOADING = 1, READY = 2, FAILED = 3;
    /**
     * The index order is load-bearing: parts() stores the clip for STATES[i] at animations[i], and
     * render picks 0 on the ground, 1 in the air and 2 while sneaking.
     */
    private static final String[] STATES = {"idle", "fly", "sneak"};

    private final String model;
    private final JsonObject config;
    /**
     * Volatile because the background task, the main-thread callback and the render path all read
     * or write it.
     */
    private volatile int state = IDLE;
    private volatile boolean disposed;
    /**
     * Null until the main-thread callback publishes the built list, and render draws nothing while
     * it is null.
     */
    private volatile List<Part> parts;
    /**
     * Keyed by material name, and written only inside main-thread tasks: the upload in load's
     * callback and the clearing in dispose.
     */
    private final Map<String, Texture> textures = new LinkedHashMap<>();

    public ModelCosmetic(String id, String name, CosmeticType type, String model, JsonObject config) {
        super(id, name, type);
        this.model = model;
        this.config = config;
    }

    /** Same name, type, model and config, so an existing instance (and its upload) can be kept. */
    public boolean sameSource(ModelCosmetic other) {
        // Gson compares JsonObject values by their members, so two configs parsed separately with
        // the same content count as equal.
        return getName().equals(other.getName()) && getType() == other.getType()
                && model.equals(other.model) && config.equals(other.config);
    }

    /** After a failed load the next render loads again. */
    public void retryIfFailed() {
        // Only FAILED is reset, so an instance that is LOADING or READY is left alone and this
        // call never starts a second load beside a running one.
        if (state == FAILED) {
            state = IDLE;
        }
    }

    /** Frees the uploaded textures; the model draws nothing afterwards. */
    public void dispose() {
        // Set before the deletion is queued, so a render in between already draws nothing and a
        // load that finishes later skips its upload when its callback sees the flag.
        disposed = true;
        Client.platform().runOnMainThread(() -> {
            for (Texture texture : textures.values()) {
                Client.platform().deleteTexture(texture);
            }
            textures.clear();
        });
    }

    @Override
    public void render(GeometrySink model, CosmeticContext context) {
        // The first render in IDLE starts the load, and this frame and later ones draw nothing
        // until parts is published.
        if (state == IDLE && !disposed) {
            load();
        }
        // Read once into a local so the whole frame draws one list even if the main thread
        // publishes in the middle of it.
        List<Part> parts = this.parts;
        if (parts == null || disposed || getType() == CosmeticType.HAT && context.wearingHelmet) {
            return;
        }
        // Sneaking is tested first, so a sneaking player in the air gets index 2 (sneak), not 1.
        int animation = context.sneaking ? 2 : context.onGround ? 0 : 1;
        // Converts ticks to seconds at 20 ticks a second: an age of 50 ticks gives 2.5 as the
        // expressions' time.
        double time = context.ageInTicks / 20.0;
        for (Part part : parts) {
            // When the current state has no clip the idle clip is used; offsets stays null when
            // there is no idle clip either, and then the part is drawn unanimated.
            MolangParser.Expr[] offsets = part.animations[animation] != null ? part.animations[animation] : part.animations[0];
            model.push();
            model.attach(part.bone);
            // model space is y down with the player's right at -x: turn the model's y-up frame over
            model.scale(-1 / 16F, -1 / 16F, 1 / 16F);
            // Position, then rotation, then scale, so the position is in unscaled pixels and the
            // scale acts around the already placed and turned origin.
            model.translate(part.position[0], part.position[1], part.position[2]);
            rotate(model, part.rotation[0], part.rotation[1], part.rotation[2]);
            model.scale(part.scale, part.scale, part.scale);
            if (offsets != null) {
                // Slots 0 to 2 hold the rotation and 3 to 5 the position, as filled by
                // expressions() in parts(); moving to the pivot, rotating and moving back makes
                // the part turn about its pivot rather than the bone origin.
                model.translate((float) offsets[3].eval(time), (float) offsets[4].eval(time), (float) offsets[5].eval(time));
                model.translate(part.pivot[0], part.pivot[1], part.pivot[2]);
                rotate(model, (float) offsets[0].eval(time), (float) offsets[1].eval(time), (float) offsets[2].eval(time));
                model.translate(-part.pivot[0], -part.pivot[1], -part.pivot[2]);
            }
            // Glow is set per part and cleared after its faces, so later geometry on the same sink
            // is not drawn emissive.
            model.setGlow(part.glow);
            for (int i = 0; i < part.faces.size(); i++) {
                ObjModel.Face face = part.faces.get(i);
                int[] colors = part.colors.get(i);
                // A face is textured only when its material has an uploaded image and the face has
                // UVs; anything else becomes a plain quad in its corner colours.
                Texture texture = face.material == null ? null : textures.get(face.material);
                if (texture != null && face.uvs != null) {
                    model.texture(texture);
                    model.texturedQuad(face.positions, face.uvs, colors);
                } else {
                    // p holds four corners of x, y, z in order, and colors[k] belongs to corner k.
                    float[] p = face.positions;
                    model.quad(p[0], p[1], p[2], colors[0], p[3], p[4], p[5], colors[1],
                            p[6], p[7], p[8], colors[2], p[9], p[10], p[11], colors[3]);
                }
            }
            model.setGlow(false);
            model.pop();
        }
    }

    /** z, then y, then x, like the game's model parts. */
    private static void rotate(GeometrySink model, float x, float y, float z) {
        // The call order fixes the result whenever more than one angle is non-zero; swapping the
        // calls changes how the part ends up turned.
        model.rotate(z, 0, 0, 1);
        model.rotate(y, 0, 1, 0);
        model.rotate(x, 1, 0, 0);
    }

    private void load() {
        // Set before the task is queued, so later renders see LOADING and do not start another
        // load.
        state = LOADING;
        AssetLoader.background(() -> {
            try {
                // Every fetch, parse and decode below sits in one try, so any failure marks the
                // whole cosmetic FAILED and no partial parts are published.
                ObjModel obj = ObjModel.parse(new String(AssetLoader.fetch(model), StandardCharsets.UTF_8));
                // The material library and the textures are resolved relative to the model's own
                // location through AssetLoader.sibling.
                String library = obj.materialLibrary == null ? null : AssetLoader.sibling(model, obj.materialLibrary);
                if (library != null) {
                    obj.parseMaterials(new String(AssetLoader.fetch(library), StandardCharsets.UTF_8));
                }
                Map<String, BufferedImage> images = new LinkedHashMap<>();
                for (Map.Entry<String, ObjModel.Material> material : obj.materials.entrySet()) {
                    String url = material.getValue().texture == null ? null : AssetLoader.sibling(model, material.getValue().texture);
                    if (url != null) {
                        // ImageIO.read returns null when no reader handles the bytes; that is
                        // turned into an exception here so the whole load fails.
                        BufferedImage image = ImageIO.read(new ByteArrayInputStream(AssetLoader.fetch(url)));
                        if (image == null) {
                            throw new IllegalStateException("Unsupported image " + material.getValue().texture);
                        }
                        images.put(material.getKey(), image);
                    }
                }
                // The parts are built on the background thread; only the texture upload and the
                // publishing are passed to the main thread.
                List<Part> built = parts(obj);
                Client.platform().runOnMainThread(() -> {
                    // If dispose ran while the task was working, nothing is uploaded and state
                    // stays LOADING, so no further load is started.
                    if (disposed) {
                        return;
                    }
                    // Characters outside a-z, 0-9, underscore, dot and dash become underscores: an
                    // id of "My Hat!" gives the names "cosmetic/my_hat_/0", "cosmetic/my_hat_/1"
                    // and so on, numbered in image order.
                    String name = "cosmetic/" + getId().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_") + "/";
                    int index = 0;
                    for (Map.Entry<String, BufferedImage> image : images.entrySet()) {
                        textures.put(image.getKey(), Client.platform().uploadTexture(name + index++, image.getValue()));
                    }
                    // parts is published before state becomes READY; render itself only checks
                    // that parts is non-null.
                    parts = built;
                    state = READY;
                });
            } catch (Exception ex) {
                Client.LOGGER.warn("Could not load cosmetic {}: {}", getId(), ex.toString());
                // Written on the background thread; parts stays null, so render keeps drawing
                // nothing until a retry succeeds.
                state = FAILED;
            }
        });
    }

    /** Pairs each model part with its settings and resolves every face's corner colours. */
    private List<Part> parts(ObjModel obj) {
        // A missing or non-object "parts" or "animations" becomes an empty object, so the per-part
        // lookups below simply find nothing.
        JsonObject settings = config.has("parts") && config.get("parts").isJsonObject() ? config.getAsJsonObject("parts") : new JsonObject();
        JsonObject animations = config.has("animations") && config.get("animations").isJsonObject() ? config.getAsJsonObject("animations") : new JsonObject();
        // This is the cosmetic-wide bone, which a part's own "bone" can override.
        GeometrySink.Bone bone = bone(config, getType() == CosmeticType.WINGS ? GeometrySink.Bone.BODY : GeometrySink.Bone.HEAD);
        List<Part> list = new ArrayList<>();
        for (Map.Entry<String, List<ObjModel.Face>> entry : obj.parts.entrySet()) {
            JsonObject own = settings.has(entry.getKey()) && settings.get(entry.getKey()).isJsonObject()
                    ? settings.getAsJsonObject(entry.getKey()) : new JsonObject();
            Part part = new Part();
            part.bone = bone(own, bone);
            // Position, rotation and scale come from the top-level config, so every part shares
            // them; only bone, pivot and glow can differ per part.
            part.position = vector(config, "position");
            part.rotation = vector(config, "rotation");
            // A non-numeric scale throws here, and since parts() runs inside load's try, the load
            // fails.
            part.scale = config.has("scale") ? config.get("scale").getAsFloat() : 1F;
            part.pivot = vector(own, "pivot");
            // A part's own "glow" wins; otherwise the cosmetic-wide flag applies, and the default
            // is false.
            part.glow = own.has("glow") ? own.get("glow").getAsBoolean() : config.has("glow") && config.get("glow").getAsBoolean();
            for (int i = 0; i < STATES.length; i++) {
                JsonObject clip = animations.has(STATES[i]) && animations.get(STATES[i]).isJsonObject() ? animations.getAsJsonObject(STATES[i]) : null;
                if (clip != null && clip.has(entry.getKey()) && clip.get(entry.getKey()).isJsonObject()) {
                    JsonObject channels = clip.getAsJsonObject(entry.getKey());
                    // Six slots: rotation in degrees in 0 to 2, position in 3 to 5, each filled
                    // with a constant 0 where missing.
                    MolangParser.Expr[] offsets = new MolangParser.Expr[6];
                    expressions(channels.get("rotation"), offsets, 0);
                    expressions(channels.get("position"), offsets, 3);
                    part.animations[i] = offsets;
                }
            }
            for (ObjModel.Face face : entry.getValue()) {
                part.faces.add(face);
                ObjModel.Material material = face.material == null ? null : obj.materials.get(face.material);
                // A face without a known material is white; per-vertex colours on the face win
                // over the material colour, which otherwise fills all four corners.
                int color = material == null ? 0xFFFFFFFF : material.color;
                part.colors.add(face.colors != null ? face.colors : new int[] {color, color, color, color});
            }
            list.add(part);
        }
        return list;
    }

    private static GeometrySink.Bone bone(JsonObject json, GeometrySink.Bone fallback) {
        if (json.has("bone")) {
            // Matching is case-insensitive, and an unknown name falls back silently rather than
            // failing the load.
            String name = json.get("bone").getAsString().toUpperCase(Locale.ROOT);
            for (GeometrySink.Bone bone : GeometrySink.Bone.values()) {
                if (bone.name().equals(name)) {
                    return bone;
                }
            }
        }
        return fallback;
    }

    /** A three-number array, zeros where missing. */
    private static float[] vector(JsonObject json, String key) {
        float[] out = new float[3];
        if (json.has(key) && json.get(key).isJsonArray()) {
            JsonArray array = json.getAsJsonArray(key);
            // Extra elements are ignored and missing ones stay 0: [2, 5] gives {2, 5, 0}.
            for (int i = 0; i < 3 && i < array.size(); i++) {
                out[i] = array.get(i).getAsFloat();
            }
        }
        return out;
    }

    /** Three numbers or Molang strings into out[at..at+2]; missing ones are 0. */
    private static void expressions(JsonElement element, MolangParser.Expr[] out, int at) {
        for (int i = 0; i < 3; i++) {
            // A non-array or short array leaves the missing slots as constant 0, like vector().
            JsonElement value = element != null && element.isJsonArray() && i < element.getAsJsonArray().size() ? element.getAsJsonArray().get(i) : null;
            if (value == null || !value.isJsonPrimitive()) {
                out[at + i] = MolangParser.constant(0);
            } else if (value.getAsJsonPrimitive().isNumber()) {
                out[at + i] = MolangParser.constant(value.getAsDouble());
            } else {
                // Any non-numeric primitive is read as a string and compiled as a Molang
                // expression over the time passed to eval.
                out[at + i] = MolangParser.compile(value.getAsString());
            }
        }
    }

    /** One object or group of the model with its settings. */
    private static final class Part {
        GeometrySink.Bone bone;
        float[] position;
        float[] rotation;
        float scale;
        float[] pivot;
        boolean glow;
        /**
         * One slot per STATES entry, left null where the config has no clip for this part in that
         * state.
         */
        final MolangParser.Expr[][] animations = new MolangParser.Expr[STATES.length][];
        final List<ObjModel.Face> faces = new ArrayList<>();
        /**
         * Parallel to faces: colors.get(i) holds the four corner colours of faces.get(i).
         */
        final List<int[]> colors = new ArrayList<>();
    }
}
