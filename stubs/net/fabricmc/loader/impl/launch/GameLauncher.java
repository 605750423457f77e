// Stand-in for Fabric Loader (not the real library): starts the game in the class loader that applies the mods' mixins.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Bootstraps Mixin with {@link MixinServiceStandIn}, adds the mixin configs every fabric.mod.json on the class
 * path names under "mixins", brings the environment to its DEFAULT phase and runs the game's main class in a
 * {@link GameClassLoader}.
 */
public final class GameLauncher {
    private GameLauncher() {
    }

    /** Whether the class was loaded by the game's class loader, that is, with the mixins applied. */
    public static boolean isLaunched(Class<?> type) {
        return type.getClassLoader() instanceof GameClassLoader;
    }

    public static void launch(String mainClass, String[] args) throws Exception {
        MixinBootstrap.init();
        Enumeration<URL> mods = ClassLoader.getSystemResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonElement mixins = JsonParser.parseReader(reader).getAsJsonObject().get("mixins");
                if (mixins == null) continue;
                for (JsonElement config : mixins.getAsJsonArray()) Mixins.addConfiguration(config.getAsString());
            }
        }
        // The game's classes load in the DEFAULT phase; Mixin keeps its phase change to itself.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        List<URL> classPath = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty()) classPath.add(Paths.get(entry).toUri().toURL());
        }
        GameClassLoader loader = new GameClassLoader(classPath.toArray(new URL[0]), GameLauncher.class.getClassLoader(),
                MixinServiceStandIn.transformer());
        MixinServiceStandIn.gameLoader = loader;
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName(mainClass, true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error error) throw error;
            throw (Exception) e.getCause();
        }
    }
}
