// Stand-in for Minecraft (not the real game): an axis-aligned rectangle in GUI coordinates.
package net.minecraft.client.gui.navigation;

import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

public record ScreenRectangle(int x, int y, int width, int height) {

    /** The smallest whole-pixel rectangle holding this one after the transform. */
    public ScreenRectangle transformMaxBounds(Matrix3x2fc pose) {
        Vector2f topLeft = pose.transformPosition(x, y, new Vector2f());
        Vector2f topRight = pose.transformPosition(x + width, y, new Vector2f());
        Vector2f bottomLeft = pose.transformPosition(x, y + height, new Vector2f());
        Vector2f bottomRight = pose.transformPosition(x + width, y + height, new Vector2f());
        float minX = Math.min(Math.min(topLeft.x, bottomRight.x), Math.min(bottomLeft.x, topRight.x));
        float maxX = Math.max(Math.max(topLeft.x, bottomRight.x), Math.max(bottomLeft.x, topRight.x));
        float minY = Math.min(Math.min(topLeft.y, bottomRight.y), Math.min(bottomLeft.y, topRight.y));
        float maxY = Math.max(Math.max(topLeft.y, bottomRight.y), Math.max(bottomLeft.y, topRight.y));
        int left = (int) Math.floor(minX);
        int top = (int) Math.floor(minY);
        return new ScreenRectangle(left, top, (int) Math.ceil(maxX) - left, (int) Math.ceil(maxY) - top);
    }

    /** The overlap of both rectangles, or null when they do not overlap. */
    public ScreenRectangle intersection(ScreenRectangle other) {
        int left = Math.max(x, other.x);
        int top = Math.max(y, other.y);
        int right = Math.min(x + width, other.x + other.width);
        int bottom = Math.min(y + height, other.y + other.height);
        return left < right && top < bottom ? new ScreenRectangle(left, top, right - left, bottom - top) : null;
    }
}
