// Stand-in for Minecraft (not the real game): the client's resources, read from the classpath.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Looks up ns:path as assets/ns/path on the classpath, where the game jar keeps its assets. */
public class ReloadableResourceManager implements ResourceManager {
    @Override
    public Optional<Resource> getResource(Identifier id) {
        String name = "assets/" + id.getNamespace() + "/" + id.getPath();
        ClassLoader loader = ReloadableResourceManager.class.getClassLoader();
        if (loader.getResource(name) == null) {
            return Optional.empty();
        }
        return Optional.of(new Resource(() -> {
            InputStream in = loader.getResourceAsStream(name);
            if (in == null) {
                throw new FileNotFoundException(name);
            }
            return in;
        }));
    }
}
