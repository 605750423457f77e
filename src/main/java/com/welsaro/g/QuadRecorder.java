/*
 * Captures geometry as posed quads instead of drawing it straight away. The GeometrySink callbacks
 * attach, push, pop, translate, rotate and scale move a private PoseStack, and attach multiplies
 * in a player model part's transform. quad and texturedQuad send four vertices to add, which bakes
 * them through the current pose and gives them a flat face normal. add stores each quad either in
 * the glow buffer or in a per-texture solid buffer, as chosen by setGlow and texture. Afterwards a
 * caller reads solid and glow and replays them with emitSolid and emitGlow, which write the stored
 * vertices to a VertexConsumer.
 */
package com.welsaro.g;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Records quads into its own pose stack instead of drawing them. Solid quads are grouped per
 * texture id in first-use order; glow quads go into one list without texture.
 */
public final class QuadRecorder extends GeometrySink {
    /**
     * Source of the part transforms applied in attach.
     */
    private final PlayerModel model;

    public QuadRecorder(PlayerModel model) {
        this.model = model;
    }

    public Map<Identifier, Quads> solid() {
        // Returns the live map, so quads recorded later still appear in it.
        return solid;
    }

    public Quads glow() {
        return glow;
    }

    @Override
    public void attach(GeometrySink.Bone bone) {
        // The part's transform is multiplied onto the current pose without a push, so undoing it
        // depends on the caller's pop.
        switch (bone) {
            // Every bone not listed here attaches to the body.
            case HEAD -> model.head.translateAndRotate(stack);
            case RIGHT_ARM -> model.rightArm.translateAndRotate(stack);
            case LEFT_ARM -> model.leftArm.translateAndRotate(stack);
            case RIGHT_LEG -> model.rightLeg.translateAndRotate(stack);
            case LEFT_LEG -> model.leftLeg.translateAndRotate(stack);
            default -> model.body.translateAndRotate(stack);
        }
    }

    @Override
    public void push() {
        // Each push needs a matching pop, because add reads whatever pose is on top of the stack.
        stack.pushPose();
    }

    @Override
    public void pop() {
        stack.popPose();
    }

    @Override
    public void translate(float x, float y, float z) {
        stack.translate(x, y, z);
    }

    @Override
    public void rotate(float degrees, float x, float y, float z) {
        // The shared quaternion is reset to identity first so earlier rotations are not folded in.
        stack.rotate(rotation.identity().rotateAxis((float) Math.toRadians(degrees), x, y, z));
    }

    @Override
    public void scale(float x, float y, float z) {
        stack.scale(x, y, z);
    }

    @Override
    public void quad(float ax, float ay, float az, int acol, float bx, float by, float bz, int bcol,
                     float cx, float cy, float cz, int ccol, float dx, float dy, float dz, int dcol) {
        // Scratch arrays are reused on every call, which relies on add copying every value out.
        float[] positions = scratchPositions;
        positions[0] = ax;
        positions[1] = ay;
        positions[2] = az;
        positions[3] = bx;
        positions[4] = by;
        positions[5] = bz;
        positions[6] = cx;
        positions[7] = cy;
        positions[8] = cz;
        positions[9] = dx;
        positions[10] = dy;
        positions[11] = dz;
        int[] colors = scratchColors;
        colors[0] = acol;
        colors[1] = bcol;
        colors[2] = ccol;
        colors[3] = dcol;
        // Passing null as the texture files plain quads under the null key with centre uvs,
        // whatever texture is current.
        add(positions, colors, null, null);
    }

    @Override
    public void texturedQuad(float[] positions, float[] uvs, int[] colors) {
        // Without a current texture the uvs are dropped, so the quad lands under the null key with
        // centre uvs.
        add(positions, colors, texture == null ? null : uvs, texture);
    }

    @Override
    public void texture(Texture texture) {
        // Only a ModernTexture yields an id. Any other value, null included, clears the texture
        // for the quads that follow.
        this.texture = texture instanceof MinecraftPlatform.ModernTexture modern ? modern.id() : null;
    }

    @Override
    public boolean litByGame() {
        return true;
    }
    /**
     * A fresh PoseStack starts at identity, so recorded positions reflect only the transforms
     * applied through this recorder.
     */
    private final PoseStack stack = new PoseStack();
    /**
     * LinkedHashMap keeps textures in the order of their first quad. The null key collects
     * untextured solid quads.
     */
    private final Map<Identifier, Quads> solid = new LinkedHashMap<>();
    private final Quads glow = new Quads();
    private final float[] scratchPositions = new float[12];
    private final int[] scratchColors = new int[4];
    private final Quaternionf rotation = new Quaternionf();
    /**
     * Scratch vectors written by add and copied out by Quads.add on every call.
     */
    private final Vector3f v0 = new Vector3f(), v1 = new Vector3f(), v2 = new Vector3f(), v3 = new Vector3f();
    private final Vector3f normal = new Vector3f(), edge = new Vector3f();
    /**
     * Set by setGlow and read by add for every quad that follows.
     */
    private boolean glowing;
    private Identifier texture;

    private void add(float[] positions, int[] colors, float[] uvs, Identifier texture) {
        // Vertices are baked with the current pose, so later stack changes do not move quads
        // already added.
        Matrix4f pose = stack.last().pose();
        // transformPosition writes into the destination vectors and leaves the input arrays
        // untouched.
        pose.transformPosition(positions[0], positions[1], positions[2], v0);
        pose.transformPosition(positions[3], positions[4], positions[5], v1);
        pose.transformPosition(positions[6], positions[7], positions[8], v2);
        pose.transformPosition(positions[9], positions[10], positions[11], v3);
        // Face normal from the first triangle, falling back to the second when degenerate
        normal.set(v1).sub(v0).cross(edge.set(v2).sub(v0));
        // The cutoff is on squared length, so 1e-12 means a cross product shorter than 1e-6.
        if (normal.lengthSquared() < 1.0E-12F) {
            normal.set(v2).sub(v0).cross(edge.set(v3).sub(v0));
        }
        // A fixed downward normal keeps normalize from turning a zero vector into NaN.
        if (normal.lengthSquared() < 1.0E-12F) {
            normal.set(0, -1, 0);
        }
        normal.normalize();
        // Glow quads keep no texture or uvs, so Quads fills them with 0.5.
        if (glowing) {
            glow.add(v0, v1, v2, v3, normal, colors, null);
        } else {
            // computeIfAbsent creates a buffer the first time a texture id is seen.
            solid.computeIfAbsent(texture, key -> new Quads()).add(v0, v1, v2, v3, normal, colors, uvs);
        }
    }

    @Override
    public void setGlow(boolean glowing) {
        this.glowing = glowing;
    }

    /**
     * Stored normals go through the normal matrix and are renormalized, since scaling changes
     * their length. All four vertices share that flat normal.
     */
    public static void emitSolid(Quads quads, PoseStack.Pose pose, VertexConsumer consumer, int light) {
        Matrix3f normalMatrix = pose.normal();
        Vector3f normal = new Vector3f();
        float[] p = quads.positions;
        float[] u = quads.uvs;
        int[] colors = quads.colors;
        for (int q = 0; q < quads.count; q++) {
            // Normals are stored three floats per quad, so quad q starts at q * 3.
            normalMatrix.transform(normal.set(quads.normals[q * 3], quads.normals[q * 3 + 1], quads.normals[q * 3 + 2])).normalize();
            for (int i = 0; i < 4; i++) {
                // Vertex v owns three position floats and two uv floats. For example, quad 2's
                // third vertex is v 10, at positions 30 to 32 and uvs 20 to 21.
                int v = q * 4 + i;
                // The stored positions are already posed by the recording stack, and this pose
                // transforms them again.
                consumer.addVertex(pose, p[v * 3], p[v * 3 + 1], p[v * 3 + 2])
                        .setColor(colors[v]).setUv(u[v * 2], u[v * 2 + 1])
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(normal.x, normal.y, normal.z);
            }
        }
    }

    /**
     * Glow vertices carry only position and color, with no uv, overlay, light or normal.
     */
    public static void emitGlow(Quads quads, PoseStack.Pose pose, VertexConsumer consumer) {
        float[] p = quads.positions;
        int[] colors = quads.colors;
        for (int q = 0; q < quads.count; q++) {
            // Each quad is emitted in both windings so it shows from either side
            for (int i = 0; i < 4; i++) {
                int v = q * 4 + i;
                consumer.addVertex(pose, p[v * 3], p[v * 3 + 1], p[v * 3 + 2]).setColor(colors[v]);
            }
            // The reversed copy flips the winding, giving eight vertices per quad.
            for (int i = 3; i >= 0; i--) {
                int v = q * 4 + i;
                consumer.addVertex(pose, p[v * 3], p[v * 3 + 1], p[v * 3 + 2]).setColor(colors[v]);
            }
        }
    }

    /**
     * Per quad this stores 12 position floats, 3 normal floats, 4 colors and 8 uv floats, with
     * room for 16 quads at first.
     */
    public static final class Quads {
        public float[] positions = new float[192];
        public float[] normals = new float[48];
        public int[] colors = new int[64];
        public float[] uvs = new float[128];
        /**
         * Number of quads stored. Array slots beyond count times each stride hold no recorded
         * data.
         */
        public int count;

        public boolean isEmpty() {
            return count == 0;
        }

        public void add(Vector3f a, Vector3f b, Vector3f c, Vector3f d, Vector3f normal, int[] vertexColors, float[] uv) {
            // All arrays share one quad capacity, so colors.length alone decides growth. For
            // example, 16 quads double to 32 and positions grow to 384 floats.
            if (count * 4 == colors.length) {
                // Growth first triggers at 16 quads, so count is never 0 here and doubling always
                // adds room.
                int newCount = count * 2;
                positions = Arrays.copyOf(positions, newCount * 12);
                normals = Arrays.copyOf(normals, newCount * 3);
                colors = Arrays.copyOf(colors, newCount * 4);
                uvs = Arrays.copyOf(uvs, newCount * 8);
            }
            // Quad q's positions start at q * 12. For count 2 that is index 24.
            int p = count * 12;
            positions[p] = a.x;
            positions[p + 1] = a.y;
            positions[p + 2] = a.z;
            positions[p + 3] = b.x;
            positions[p + 4] = b.y;
            positions[p + 5] = b.z;
            positions[p + 6] = c.x;
            positions[p + 7] = c.y;
            positions[p + 8] = c.z;
            positions[p + 9] = d.x;
            positions[p + 10] = d.y;
            positions[p + 11] = d.z;
            normals[count * 3] = normal.x;
            normals[count * 3 + 1] = normal.y;
            normals[count * 3 + 2] = normal.z;
            // vertexColors needs at least 4 entries and a non-null uv at least 8. Both are copied,
            // not kept.
            System.arraycopy(vertexColors, 0, colors, count * 4, 4);
            if (uv != null) {
                System.arraycopy(uv, 0, uvs, count * 8, 8);
            } else {
                // 0.5 puts every vertex of an untextured quad at the centre of the texture.
                Arrays.fill(uvs, count * 8, count * 8 + 8, 0.5F);
            }
            // count advances only after all four arrays have been written for this quad.
            count++;
        }
    }
}
