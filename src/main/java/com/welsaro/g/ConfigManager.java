/*
 * Reads and writes one JSON file holding each module's enabled state, settings and HUD position,
 * plus the local player's equipped cosmetic ids. load applies the file to the live modules and
 * cosmetic manager, and writes defaults when no file exists. save builds the whole document from
 * current state, overwrites the file, then asks the profile manager to save its active profile.
 * Key bindings from files without the "keyCodes" marker are converted from LWJGL2 to GLFW codes as
 * they load. save always writes the marker, so a file that has been saved again is not converted a
 * second time.
 */
package com.welsaro.g;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Loads and saves module settings and equipped cosmetics as a JSON file. */
public final class ConfigManager {

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final File file;

    public ConfigManager(File file) {
        this.file = file;
    }

    public void load() {
        // A missing file is created from the current defaults instead of being read.
        if (!file.exists()) {
            Client.LOGGER.info("No config found, using defaults");
            save();
            return;
        }

        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject root = new JsonParser().parse(reader).getAsJsonObject();
            // Configs without the keyCodes marker still store LWJGL2 key codes.
            boolean lwjgl2 = !root.has("keyCodes");
            loadModules(object(root, "modules"), lwjgl2);
            loadCosmetics(object(root, "cosmetics"));
            Client.LOGGER.info("Loaded config from {}", file.getName());
        } catch (Exception e) {
            Client.LOGGER.error("Failed to load config, using defaults", e);
        }
    }

    /**
     * Applies module data from a JSON object; with keepClientFeatures set,
     * client-feature modules are left untouched.
     */
    public void applyModules(JsonObject moduleData, boolean keepClientFeatures) {
        // Key codes are read as GLFW, because lwjgl2 is passed as false here. Modules absent from
        // moduleData keep their current state.
        for (Module module : Client.INSTANCE.getModuleManager().getModules()) {
            if (keepClientFeatures && module.isClientFeature()) continue;
            if (moduleData.has(module.getName())) {
                applyModule(module, moduleData.getAsJsonObject(module.getName()), false);
            }
        }
    }

    private void loadModules(JsonObject moduleData, boolean lwjgl2) {
        for (Module module : Client.INSTANCE.getModuleManager().getModules()) {
            if (moduleData.has(module.getName())) {
                applyModule(module, moduleData.getAsJsonObject(module.getName()), lwjgl2);
            }
        }
    }

    /**
     * Applies settings first, then the HUD position, then the enabled flag. Keys missing from data
     * leave the current values.
     */
    private void applyModule(Module module, JsonObject data, boolean lwjgl2) {
        JsonObject settingsData = object(data, "settings");
        for (Setting<?> setting : module.getSettings()) {
            // Settings missing from the file keep their current values, and keys in the file with
            // no matching setting are ignored.
            if (!settingsData.has(setting.getName())) continue;
            setting.fromJson(settingsData.get(setting.getName()));
            if (lwjgl2 && setting instanceof KeySetting keys) {
                // The conversion runs after fromJson, on the raw code that was just read.
                keys.set(KeyCodes.fromLwjgl2(keys.get()));
            }
        }
        if (module instanceof HudElement hud && data.has("hud")) {
            JsonObject position = data.getAsJsonObject("hud");
            // Expects both x and y inside the "hud" object.
            hud.setRelativePosition(position.get("x").getAsFloat(), position.get("y").getAsFloat());
        }
        if (data.has("enabled")) {
            module.setEnabled(data.get("enabled").getAsBoolean());
        }
    }

    private void loadCosmetics(JsonObject data) {
        UUID self = PlayerIds.self();
        // Cosmetics load only when the local player id is known and the section holds an equipped
        // array of strings.
        if (self == null || !data.has("equipped")) return;
        List<String> equipped = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("equipped")) {
            equipped.add(element.getAsString());
        }
        Client.INSTANCE.getCosmeticManager().setEquipped(self, equipped);
    }

    public void save() {
        JsonObject root = new JsonObject();
        // Marks key codes as GLFW so the next load skips the LWJGL2 conversion.
        root.addProperty("keyCodes", "glfw");
        root.add("modules", saveModules(false));

        JsonObject cosmeticData = new JsonObject();
        JsonArray equipped = new JsonArray();
        CosmeticManager cosmetics = Client.INSTANCE.getCosmeticManager();
        // With no cosmetic manager or no self entry, an empty equipped array is written.
        PlayerCosmetics self = cosmetics == null ? null : cosmetics.getSelf();
        if (self != null) {
            for (String id : self.getIds()) equipped.add(new JsonPrimitive(id));
        }
        cosmeticData.add("equipped", equipped);
        root.add("cosmetics", cosmeticData);

        File parent = file.getParentFile();
        // A failed mkdirs is only logged. The write below is still attempted and logs its own
        // failure.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Client.LOGGER.warn("Could not create config directory");
        }

        // The file is overwritten in full, not merged with what was there.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(root, writer);
        } catch (Exception e) {
            Client.LOGGER.error("Failed to save config", e);
        }

        ProfileManager profiles = Client.INSTANCE.getProfileManager();
        // This runs even when writing the file failed.
        if (profiles != null) profiles.saveActive();
    }

    /** Serializes all modules, optionally skipping client-feature ones. */
    public JsonObject saveModules(boolean gameplayOnly) {
        // Keyed by module name, each entry looks like {"enabled": true, "settings": {...}, "hud":
        // {"x": .., "y": ..}}, the shape that loadModules and applyModules read back. With
        // gameplayOnly false, every module is written.
        JsonObject out = new JsonObject();
        for (Module module : Client.INSTANCE.getModuleManager().getModules()) {
            if (gameplayOnly && module.isClientFeature()) continue;
            JsonObject data = new JsonObject();
            data.addProperty("enabled", module.isEnabled());
            JsonObject settings = new JsonObject();
            for (Setting<?> setting : module.getSettings()) {
                settings.add(setting.getName(), setting.toJson());
            }
            data.add("settings", settings);
            if (module instanceof HudElement hud) {
                JsonObject position = new JsonObject();
                position.addProperty("x", hud.getRelativeX());
                position.addProperty("y", hud.getRelativeY());
                data.add("hud", position);
            }
            out.add(module.getName(), data);
        }
        return out;
    }

    private static JsonObject object(JsonObject root, String key) {
        // Missing keys and non-object values give an empty object, so callers loop over nothing
        // instead of failing.
        return root.has(key) && root.get(key).isJsonObject() ? root.getAsJsonObject(key) : new JsonObject();
    }
}
