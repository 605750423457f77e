/*
 * Abstract target that cosmetics draw into without touching game types. A caller attaches to a
 * bone, nests translate, rotate and scale between push and pop, and then emits quads. Texture and
 * glow settings stay in force for every quad that follows until they are changed. texturedQuad
 * takes flat arrays in one corner order: four x, y, z triples, four u, v pairs and four colours.
 */
package com.welsaro.g;

/**
 * Version-independent geometry sink that cosmetics draw into: player bones, a matrix stack, and
 * coloured or textured quads. Units after {@link #attach} are blocks in the game's model space
 * (y points down, the player faces -z).
 */
public abstract class GeometrySink {

    /** The player model parts a cosmetic can attach to. */
    public enum Bone {
        HEAD, BODY, RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG
    }

    /** Applies the bone's pivot and rotation to the current transform. */
    public abstract void attach(Bone bone);

    /**
     * Each push needs a matching pop, so transforms applied for one part do not carry over to the
     * next part drawn.
     */
    public abstract void push();

    public abstract void pop();

    public abstract void translate(float x, float y, float z);

    /** Rotates by {@code degrees} about the axis (x, y, z). */
    public abstract void rotate(float degrees, float x, float y, float z);

    public abstract void scale(float x, float y, float z);

    /** One untextured quad with a colour per corner, corners in order a, b, c, d. */
    public abstract void quad(float ax, float ay, float az, int acol, float bx, float by, float bz, int bcol,
                              float cx, float cy, float cz, int ccol, float dx, float dy, float dz, int dcol);

    /**
     * One quad in the current texture: 12 position floats, 8 uv floats (0..1) and 4 colours.
     */
    public abstract void texturedQuad(float[] positions, float[] uvs, int[] colors);

    /** Texture for the textured quads that follow; null for none. */
    public abstract void texture(Texture texture);

    /** Whether the game applies world lighting to the quads. */
    public abstract boolean litByGame();

    /** While on, quads are drawn unlit and emissive. */
    public abstract void setGlow(boolean glowing);
}
