// Stand-in for Fabric Loader (not the real library): the loader instance behind FabricLoader.getInstance().
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The game directory is the working directory unless the host sets another one. The mods are the
 * built-in ones (Java, the game, the loader, Fabric API) plus every fabric.mod.json on the class path.
 */
public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private volatile Path gameDir = Paths.get("").toAbsolutePath();
    private Collection<ModContainer> mods;

    private FabricLoaderImpl() {
    }

    @Override
    public Path getGameDir() {
        try {
            Files.createDirectories(gameDir);
        } catch (IOException e) {
            throw new IllegalStateException("game directory " + gameDir + " cannot be created", e);
        }
        return gameDir;
    }

    /** Host side: points the game directory somewhere else (the launcher's --gameDir). */
    public void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    @Override
    public synchronized Collection<ModContainer> getAllMods() {
        if (mods == null) {
            Map<String, ModContainer> found = new LinkedHashMap<>();
            // These four are always listed, whether or not the class path holds them, whereas
            // Fabric Loader lists fabric-api only when it is installed.
            for (String id : new String[] {"java", "minecraft", "fabricloader", "fabric-api"}) {
                found.put(id, new Mod(id));
            }
            try {
                Enumeration<URL> files = FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json");
                while (files.hasMoreElements()) {
                    String id = readId(files.nextElement());
                    // A fabric.mod.json that is not an object or has no id is skipped silently,
                    // while Fabric Loader rejects such metadata with an error.
                    if (id != null) found.putIfAbsent(id, new Mod(id));
                }
            } catch (IOException e) {
                throw new IllegalStateException("mod discovery failed", e);
            }
            mods = Collections.unmodifiableList(new ArrayList<>(found.values()));
        }
        return mods;
    }

    private static String readId(URL file) throws IOException {
        try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject()) return null;
            JsonObject object = root.getAsJsonObject();
            return object.has("id") ? object.get("id").getAsString() : null;
        }
    }

    private record Mod(String id) implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public String getId() {
            return id;
        }
    }
}
