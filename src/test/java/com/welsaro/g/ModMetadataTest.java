/*
 * Loads the two JSON resources from the classpath and checks that fabric.mod.json carries
 * `Constants.VERSION` and names welsaro.mixins.json first. The mixin config's listed classes are
 * then checked to load and to match, one to one, the .java files in its package folder.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** fabric.mod.json and the mixin config, as Fabric Loader and Mixin read them. */
class ModMetadataTest {

    private static JsonObject resource(String name) throws IOException {
        // A missing resource gives a null stream, which makes the reader's constructor throw
        // instead of returning an empty object.
        try (Reader reader = new InputStreamReader(ModMetadataTest.class.getResourceAsStream("/" + name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    @Test
    void modJsonNamesTheMixinConfigAndVersion() throws Exception {
        JsonObject mod = resource("fabric.mod.json");
        assertEquals(Constants.VERSION, mod.get("version").getAsString());
        assertEquals("welsaro.mixins.json", mod.getAsJsonArray("mixins").get(0).getAsString());
    }

    @Test
    void mixinConfigListsEveryMixinClass() throws Exception {
        JsonObject config = resource("welsaro.mixins.json");
        String pkg = config.get("package").getAsString();
        Set<String> listed = new TreeSet<>();
        // The three lists a Mixin config can hold; a list that is absent is skipped.
        for (String side : new String[]{"mixins", "client", "server"}) {
            if (config.has(side)) {
                for (JsonElement name : config.getAsJsonArray(side)) {
                    listed.add(name.getAsString());
                    // Loaded without initialising, so a listed name with no class fails here with
                    // ClassNotFoundException without running any mixin code.
                    Class.forName(pkg + "." + name.getAsString(), false, getClass().getClassLoader());
                }
            }
        }
        Set<String> inFolder = new TreeSet<>();
        // The path is relative to the working directory, so the test expects to run from the
        // project root. `Files.list` doesn't recurse, so only files directly in the package folder
        // count.
        try (Stream<Path> files = Files.list(Path.of("src/main/java", pkg.replace('.', '/')))) {
            files.map(file -> file.getFileName().toString()).filter(file -> file.endsWith(".java"))
                    .forEach(file -> inFolder.add(file.substring(0, file.length() - 5)));
        }
        // Set equality, so an unlisted file and a listed name with no file both fail.
        assertEquals(inFolder, listed);
    }
}
