// Stand-in for Minecraft (not the real game): one part of a model (pivot, rotation, children; no cubes).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

/** Pivot in model pixels (1/16 block), rotations in radians. */
public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;

    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Moves to the pivot and turns by the rotations (Z, then Y, then X), as the game does before drawing the part. */
    public void translateAndRotate(PoseStack poseStack) {
        // The game's part also scales by its own scale fields when they are not 1; this stub has
        // none.
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.rotate(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }
}
