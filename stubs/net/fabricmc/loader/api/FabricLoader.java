// Stand-in for Fabric Loader (not the real library): the loader's public facade.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;

import net.fabricmc.loader.impl.FabricLoaderImpl;

/** The running loader: game directory and loaded mods. */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** The game directory; mods keep their files under it. */
    Path getGameDir();

    Collection<ModContainer> getAllMods();
}
