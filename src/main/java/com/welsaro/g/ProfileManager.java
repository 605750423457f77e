/*
 * Manages named sets of module settings on disk. It snapshots the live module configuration
 * through the config manager into a profile file and loads other profiles back into it. It also
 * creates, deletes and lists profiles, and converts them to and from share codes. The active name
 * is read once in the constructor and held in memory, and every method that changes it writes it
 * back. Names pass through clean, and new names also through uniqueName, before they reach the
 * disk. Read and write failures yield null or a log entry rather than an exception.
 */
package com.welsaro.g;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stores each profile as profiles/<name>.json holding a "modules" object, and the active name in
 * active.txt. Profile names are compared case-insensitively.
 */
public final class ProfileManager {
    /**
     * Fallback for a missing or blank active name, and the name pinned first in list.
     */
    public static final String DEFAULT = "Default";

    /**
     * A share code is this prefix followed by the Base64 of gzipped profile JSON.
     */
    private static final String CODE_PREFIX = "WELSARO1:";
    /**
     * Longest allowed cleaned name. uniqueName keeps suffixed names within it.
     */
    private static final int MAX_NAME = 24;

    /**
     * Pretty printing applies only to the profile files. Share codes use the compact toString
     * output.
     */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final File dir;
    private final File activeFile;
    private String active;

    public ProfileManager(File configDir) {
        this.dir = new File(configDir, "profiles");
        this.activeFile = new File(dir, "active.txt");
        // Read only here, so later edits to active.txt on disk are not picked up.
        this.active = readActive();
    }

    public String getActive() {
        return active;
    }

    public List<String> list() {
        List<String> names = new ArrayList<>();
        // listFiles gives null when the directory is missing or unreadable; only the active name
        // is listed then.
        File[] files = dir.listFiles((parent, name) -> name.endsWith(".json"));
        if (files != null) {
            for (File file : files) {
                // Drops the five-character ".json" suffix.
                names.add(file.getName().substring(0, file.getName().length() - 5));
            }
        }
        // The active profile is listed even before its file has been written.
        if (!containsIgnoreCase(names, active)) {
            names.add(active);
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        // Only an exact-case "Default" is pinned first; "default" keeps its sorted position.
        if (names.remove(DEFAULT)) {
            names.add(0, DEFAULT);
        }
        return names;
    }

    public void saveActive() {
        // Overwrites the active profile's file with the modules as they are right now.
        write(active, snapshot(active));
    }

    /**
     * Stores the current module configuration under the active profile, then
     * loads the target. The active file is only moved once the target has been
     * read, so a switch that fails never loses the current settings.
     */
    public void switchTo(String name) {
        if (name.equalsIgnoreCase(active)) {
            return;
        }
        // The target is read before anything is saved, so a missing or unreadable target leaves
        // the settings and the active name unchanged.
        JsonObject target = read(name);
        if (target == null) {
            return;
        }
        saveActive();
        // Modules missing from the target file arrive here as an empty object, by way of object.
        Client.INSTANCE.getConfigManager().applyModules(object(target, "modules"), true);
        active = name;
        writeActive();
        // The main configuration is saved only after the new profile has been applied and
        // recorded.
        Client.INSTANCE.getConfigManager().save();
    }

    public String create(String name) {
        // Both the old and the new profile receive the current modules, so a new profile starts as
        // a copy of the live settings.
        String clean = uniqueName(clean(name, "Profile"));
        saveActive();
        write(clean, snapshot(clean));
        active = clean;
        writeActive();
        return clean;
    }

    public boolean delete(String name) {
        // list includes the active name even when it has no file, so that name counts toward the
        // minimum.
        List<String> names = list();
        // The last remaining profile cannot be deleted.
        if (names.size() <= 1) {
            return false;
        }
        // Deleting the active profile first switches to the first other name in list order, which
        // is Default when present.
        if (name.equalsIgnoreCase(active)) {
            for (String other : names) {
                if (!other.equalsIgnoreCase(name)) {
                    // switchTo saves the live settings into the profile being deleted before
                    // moving away from it.
                    switchTo(other);
                    break;
                }
            }
        }
        // Also false when the profile never had a file.
        return file(name).delete();
    }

    public String exportCode(String name) {
        // Saves the active profile first so the code reflects the live settings.
        if (name.equalsIgnoreCase(active)) {
            saveActive();
        }
        JsonObject object = read(name);
        // A profile with no file, or one that fails to parse, yields no code.
        if (object == null) {
            return null;
        }
        // The name travels inside the code; importCode later keeps only "modules" in the stored
        // file.
        object.addProperty("name", name);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(raw)) {
                out.write(object.toString().getBytes(StandardCharsets.UTF_8));
            }
            return CODE_PREFIX + Base64.getEncoder().encodeToString(raw.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Restores a profile from a share code and returns its new name, or null
     * when the code is not a valid Welsaro profile.
     */
    public String importCode(String code) {
        if (code == null) {
            return null;
        }
        // indexOf is case-sensitive, so the prefix must match exactly.
        int start = code.indexOf(CODE_PREFIX);
        if (start < 0) {
            return null;
        }
        // The prefix may sit inside surrounding text; only the first whitespace-delimited token
        // after it is decoded.
        String encoded = code.substring(start + CODE_PREFIX.length()).trim().split("\\s+")[0];
        // The standard Base64 decoder throws IllegalArgumentException on illegal characters, which
        // is caught below like every other failure.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(encoded)))) {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                raw.write(buffer, 0, read);
                // Decompressed data is capped at 512 KiB (524288 bytes); larger codes are rejected
                // before they are read in full.
                if (raw.size() > 512 * 1024) {
                    return null;
                }
            }
            // getAsJsonObject throws for JSON that is not an object, which also ends in a null
            // return.
            JsonObject object = new JsonParser().parse(new String(raw.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!object.has("modules") || !object.get("modules").isJsonObject()) {
                return null;
            }
            // The name is cleaned and made unique, so an import never overwrites an existing
            // profile. It falls back to "Imported".
            String name = uniqueName(clean(object.has("name") ? object.get("name").getAsString() : null, "Imported"));
            JsonObject stored = new JsonObject();
            stored.add("modules", object.getAsJsonObject("modules"));
            write(name, stored);
            return name;
        } catch (Exception e) {
            return null;
        }
    }

    private JsonObject snapshot(String name) {
        JsonObject object = new JsonObject();
        // Captures whatever modules are live at the moment of the call.
        object.add("modules", Client.INSTANCE.getConfigManager().saveModules(true));
        return object;
    }

    private File file(String name) {
        // Every path goes through clean, so only letters, digits, spaces, '_' and '-' reach the
        // file name.
        return new File(dir, clean(name, DEFAULT) + ".json");
    }

    private JsonObject read(String name) {
        File file = file(name);
        // A missing file, or a directory with that name, reads as absent.
        if (!file.isFile()) {
            return null;
        }
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            Client.LOGGER.warn("Could not read profile {}", file, e);
            return null;
        }
    }

    private void write(String name, JsonObject object) {
        try {
            // Directory and write failures are only logged, so a failed save leaves no sign to the
            // caller.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Could not create " + dir);
            }
            Files.write(file(name).toPath(), gson.toJson(object).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Client.LOGGER.warn("Could not save profile {}", name, e);
        }
    }

    private String readActive() {
        try {
            if (!activeFile.isFile()) {
                // With no active.txt yet, the first run starts on Default.
                return DEFAULT;
            }
            String name = new String(Files.readAllBytes(activeFile.toPath()), StandardCharsets.UTF_8).trim();
            // A hand-edited name is cleaned the same way as names entered in the client.
            return name.isEmpty() ? DEFAULT : clean(name, DEFAULT);
        } catch (IOException e) {
            Client.LOGGER.warn("Could not read {}", activeFile, e);
            return DEFAULT;
        }
    }

    private void writeActive() {
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Could not create " + dir);
            }
            Files.write(activeFile.toPath(), active.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Client.LOGGER.warn("Could not save {}", activeFile, e);
        }
    }

    public static String clean(String name, String fallback) {
        // Example: "  My/Profile!!  v2 " becomes "MyProfile v2".
        String result = (name == null ? "" : name).replaceAll("[^A-Za-z0-9 _-]", "").trim().replaceAll("\\s+", " ");
        if (result.length() > MAX_NAME) {
            // Trimmed again so a cut that lands after a space leaves no trailing space.
            result = result.substring(0, MAX_NAME).trim();
        }
        // A name with no allowed characters, such as "!!!", gives the fallback.
        return result.isEmpty() ? fallback : result;
    }

    private String uniqueName(String base) {
        // list is computed once, so every candidate is checked against the same snapshot of names.
        List<String> names = list();
        if (!containsIgnoreCase(names, base)) {
            return base;
        }
        // Numbering starts at 2, so copies read "Name 2", "Name 3" and so on.
        int number = 2;
        while (true) {
            // Long bases are cut to 21 characters so the suffix fits: a 24-character base
            // "ABCDEFGHIJKLMNOPQRSTUVWX" becomes "ABCDEFGHIJKLMNOPQRSTU 2".
            String candidate = base.length() > MAX_NAME - 3 ? base.substring(0, MAX_NAME - 3).trim() + " " + number : base + " " + number;
            if (!containsIgnoreCase(names, candidate)) {
                return candidate;
            }
            number++;
        }
    }

    private static boolean containsIgnoreCase(List<String> names, String value) {
        for (String name : names) {
            // Locale.ROOT keeps the case comparison independent of the user's locale.
            if (name.toLowerCase(Locale.ROOT).equals(value.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject object(JsonObject source, String key) {
        // A missing or non-object entry yields an empty object, so callers never receive null.
        return source.has(key) && source.get(key).isJsonObject() ? source.getAsJsonObject(key) : new JsonObject();
    }
}
