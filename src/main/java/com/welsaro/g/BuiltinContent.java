package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * The 3D cosmetics and emotes that come with the client, read from {@code /welsaro/builtin/index.txt}, which names
 * every bundled file.
 * <p>
 * Entries are assembled as:
 *
 * <pre>Cosmetic: id, name, type, model, and the full cosmetic.json as `config`
 * Emote:    id, name, and the first clip of the .animation.json as `animation`</pre>
 */
public final class BuiltinContent {

    /**
     * Only these types are accepted. A cosmetic of any other type, or with no type, is skipped
     * without a log line.
     */
    private static final String[] TYPES = {"HAT", "WINGS", "HALO"};

    private final JsonArray cosmetics = new JsonArray();
    private final JsonArray emotes = new JsonArray();

    private BuiltinContent() {
    }

    /** Scans the index. Failures are logged and skipped; an unreadable index yields an empty set. */
    public static BuiltinContent load() {
        BuiltinContent bundle = new BuiltinContent();
        String index;
        try {
            index = new String(AssetLoader.readBuiltin(AssetLoader.BUILTIN + "index.txt"), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // A build doesn't have to ship any.
            Client.LOGGER.warn("No built-in cosmetics in this build: {}", ex.toString());
            return bundle;
        }
        // The pattern handles both line-ending styles. Lines are trimmed, and any that match
        // neither pattern, such as blank lines, are ignored.
        for (String raw : index.split("\r?\n")) {
            String path = raw.trim();
            try {
                // The pattern limits ids to lowercase letters, digits and underscores, so an id
                // cannot add path segments. "cosmetics/hat_crown/cosmetic.json" gives the id
                // "hat_crown".
                if (path.matches("cosmetics/[a-z0-9_]+/cosmetic\\.json")) {
                    bundle.addModel(path.substring("cosmetics/".length(), path.lastIndexOf('/')));
                } else if (path.matches("emotes/[a-z0-9_]+\\.animation\\.json")) {
                    // "emotes/wave.animation.json" gives the id "wave".
                    bundle.addEmote(path.substring("emotes/".length(), path.length() - ".animation.json".length()), path);
                }
            } catch (Exception ex) {
                // A failure skips only this entry; the rest of the index is still read.
                Client.LOGGER.warn("Skipping built-in {}: {}", path, ex.toString());
            }
        }
        return bundle;
    }

    private void addModel(String id) throws Exception {
        String base = AssetLoader.BUILTIN + "cosmetics/" + id + "/";
        JsonObject config = read(base + "cosmetic.json").getAsJsonObject();
        // Locale.ROOT keeps the upper-casing independent of the user's locale. A missing type
        // becomes "" and is rejected.
        String type = config.has("type") ? config.get("type").getAsString().toUpperCase(Locale.ROOT) : "";
        if (!Arrays.asList(TYPES).contains(type)) {
            return;
        }

        JsonObject cosmetic = new JsonObject();
        cosmetic.addProperty("id", id);
        cosmetic.addProperty("name", config.has("name") ? config.get("name").getAsString() : id);
        cosmetic.addProperty("type", type);
        // The model path is relative to the cosmetic's folder and defaults to model.obj.
        cosmetic.addProperty("model", base + (config.has("model") ? config.get("model").getAsString() : "model.obj"));
        cosmetic.add("config", config);
        this.cosmetics.add(cosmetic);
    }

    private void addEmote(String id, String path) throws Exception {
        JsonObject file = read(AssetLoader.BUILTIN + path).getAsJsonObject();
        if (!file.has("animations") || !file.get("animations").isJsonObject()) {
            return;
        }

        // Only the first clip of the file is used.
        for (Map.Entry<String, JsonElement> clip : file.getAsJsonObject("animations").entrySet()) {
            // Gson keeps object members in file order, so the first clip is the first one in the
            // file. An empty animations object adds no emote.
            JsonObject emote = new JsonObject();
            emote.addProperty("id", id);
            JsonObject meta = file.has("welsaro") && file.get("welsaro").isJsonObject()
                    ? file.getAsJsonObject("welsaro") : new JsonObject();
            emote.addProperty("name", meta.has("name") ? meta.get("name").getAsString() : id);
            emote.add("animation", clip.getValue());
            this.emotes.add(emote);
            return;
        }
    }

    private static JsonElement read(String path) throws Exception {
        return new JsonParser().parse(new String(AssetLoader.readBuiltin(path), StandardCharsets.UTF_8));
    }

    public JsonArray cosmetics() {
        return this.cosmetics;
    }

    public JsonArray emotes() {
        return this.emotes;
    }
}
