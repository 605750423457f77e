// Stand-in for Minecraft (not the real game): bakes model layers (the player layers, with the game's pivots).
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityModelSet {
    /** A fresh part tree for the layer; a layer the stand-in does not know throws, as an unknown layer does in the game. */
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        if (layer.equals(ModelLayers.PLAYER)) return player(false);
        if (layer.equals(ModelLayers.PLAYER_SLIM)) return player(true);
        throw new IllegalArgumentException("No model for layer " + layer);
    }

    /** Slim arms hang half a pixel lower. */
    private static ModelPart player(boolean slim) {
        // The game's player layer also has cubes and hat, jacket, sleeve and pants parts; these
        // six parts carry only pivots.
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(0f, 0f, 0f));
        parts.put("body", part(0f, 0f, 0f));
        parts.put("right_arm", part(-5f, slim ? 2.5f : 2f, 0f));
        parts.put("left_arm", part(5f, slim ? 2.5f : 2f, 0f));
        parts.put("right_leg", part(-1.9f, 12f, 0f));
        parts.put("left_leg", part(1.9f, 12f, 0f));
        return new ModelPart(parts);
    }

    private static ModelPart part(float x, float y, float z) {
        ModelPart part = new ModelPart(new LinkedHashMap<>());
        part.x = x;
        part.y = y;
        part.z = z;
        return part;
    }
}
