// Stand-in for Minecraft (not the real game): the camera's view volume.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
