// Stand-in for Minecraft (not the real game): the textures registered by id.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> byPath = new ConcurrentHashMap<>();

    /** Registers the texture under id; a different texture registered there before is closed. */
    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture previous = byPath.put(id, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    /** The texture registered under id, null when none (nothing is loaded from resources here). */
    public AbstractTexture getTexture(Identifier id) {
        return byPath.get(id);
    }

    /** Removes and closes the texture registered under id. */
    public void release(Identifier id) {
        AbstractTexture texture = byPath.remove(id);
        if (texture != null) {
            texture.close();
        }
    }
}
