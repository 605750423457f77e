/*
 * Holds a snapshot of the camera position and a combined camera-relative clip matrix, and maps
 * world coordinates to GUI pixels through project. fromMatrices multiplies a projection matrix and
 * a view matrix into that clip matrix. The constructor rejects empty keys, non-positive sizes,
 * non-finite camera positions and malformed matrices, so project can rely on valid state. The
 * matrix is cloned on construction, so later edits to the caller's array do not change the view.
 */
package com.welsaro.g;

/**
 * Immutable GUI-space camera projection captured from the active 3D world renderer.
 */
public final class WorldRenderView {
    /** A projected point in GUI coordinates, origin top-left. */
    public static final class ScreenPoint {
        public final float x;
        public final float y;

        /**
         * Private so that points come only from project, which has already limited them to the GUI
         * area.
         */
        private ScreenPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private final String worldKey;
    private final String dimensionKey;
    private final int width;
    private final int height;
    private final double cameraX;
    private final double cameraY;
    private final double cameraZ;

    /** Column-major matrix from camera-relative coordinates to clip space. */
    private final float[] cameraRelativeToClip;

    public WorldRenderView(String worldKey,
                           String dimensionKey,
                           int width,
                           int height,
                           double cameraX,
                           double cameraY,
                           double cameraZ,
                           float[] cameraRelativeToClip) {
        if (worldKey == null || worldKey.isEmpty() || dimensionKey == null || dimensionKey.isEmpty())
            throw new IllegalArgumentException("A stable world and dimension key are required");
        if (width <= 0 || height <= 0)
            throw new IllegalArgumentException("GUI dimensions must be positive");
        if (!Double.isFinite(cameraX) || !Double.isFinite(cameraY) || !Double.isFinite(cameraZ))
            throw new IllegalArgumentException("Camera position must be finite");
        validateMatrix(cameraRelativeToClip);

        this.worldKey = worldKey;
        this.dimensionKey = dimensionKey;
        this.width = width;
        this.height = height;
        this.cameraX = cameraX;
        this.cameraY = cameraY;
        this.cameraZ = cameraZ;
        this.cameraRelativeToClip = cameraRelativeToClip.clone();
    }

    /** Combine two validated 4x4 matrices into the camera-relative clip matrix. */
    public static WorldRenderView fromMatrices(String worldKey,
                                               String dimensionKey,
                                               int width,
                                               int height,
                                               double cameraX,
                                               double cameraY,
                                               double cameraZ,
                                               float[] projection,
                                               float[] view) {
        validateMatrix(projection);
        validateMatrix(view);

        // Each output index row*4+col sums projection[k*4+col]*view[row*4+k]. Read as column-major
        // arrays, this yields projection × view, so points pass through the view matrix first.
        float[] clip = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                // Sums are accumulated in double and narrowed to float once per element.
                double sum = 0.0;
                for (int k = 0; k < 4; k++)
                    sum += (double) projection[k * 4 + col] * view[row * 4 + k];
                clip[row * 4 + col] = (float) sum;
            }
        }
        return new WorldRenderView(worldKey, dimensionKey, width, height,
                cameraX, cameraY, cameraZ, clip);
    }

    /** Returns null behind the camera, outside the frustum, or for non-finite coordinates. */
    public ScreenPoint project(double x, double y, double z) {
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) return null;
        // The matrix works in camera-relative space, so the point is first shifted by the stored
        // camera position.
        double cx = x - cameraX;
        double cy = y - cameraY;
        double cz = z - cameraZ;

        // Rows are read with stride 4 because storage is column-major. The depth row is not
        // computed, so only x, y and w take part in the tests below.
        double clipX = cameraRelativeToClip[0] * cx + cameraRelativeToClip[4] * cy
                + cameraRelativeToClip[8] * cz + cameraRelativeToClip[12];
        double clipY = cameraRelativeToClip[1] * cx + cameraRelativeToClip[5] * cy
                + cameraRelativeToClip[9] * cz + cameraRelativeToClip[13];
        double clipW = cameraRelativeToClip[3] * cx + cameraRelativeToClip[7] * cy
                + cameraRelativeToClip[11] * cz + cameraRelativeToClip[15];

        // A w at or below 0.000001 means the point is on or behind the camera plane, where
        // dividing by it would flip the result or blow it up.
        if (!Double.isFinite(clipX) || !Double.isFinite(clipY)
                || !Double.isFinite(clipW) || clipW <= 0.000001) return null;
        double ndcX = clipX / clipW;
        double ndcY = clipY / clipW;
        // Points with normalized x or y outside [-1, 1] lie beyond the screen edges and are
        // dropped.
        if (ndcX < -1.0 || ndcX > 1.0 || ndcY < -1.0 || ndcY > 1.0) return null;

        // Normalized coordinates map to pixels with y flipped for a top-left origin. With width
        // 320 and height 240, ndc (0, 0) becomes (160, 120), and ndcY = 1 becomes y = 0.
        return new ScreenPoint(
                (float) ((ndcX + 1.0) * width * 0.5),
                (float) ((1.0 - ndcY) * height * 0.5));
    }

    public String worldKey() { return worldKey; }

    public String dimensionKey() { return dimensionKey; }

    public int width() { return width; }

    public int height() { return height; }

    /**
     * Used by both the constructor and fromMatrices; it checks only that there are 16 entries and
     * that every entry is finite.
     */
    private static void validateMatrix(float[] matrix) {
        if (matrix == null || matrix.length != 16)
            throw new IllegalArgumentException("A 4x4 matrix requires 16 floats");
        for (float value : matrix) {
            if (!Float.isFinite(value))
                throw new IllegalArgumentException("Matrix values must be finite");
        }
    }
}
