// Stand-in for Minecraft (not the real game): an entity as plain state (no simulation).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/** Position, rotation and flags are set by the host (or a test) and read back unchanged. */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    /** The pitch at the previous tick. */
    public float xRotO;
    private boolean onGround;
    private boolean sprinting;
    private boolean invisible;
    private Component customName;
    private final List<Entity> passengers = new ArrayList<>();

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** Turns by mouse movement: 0.15 degrees a unit, the pitch held within -90..90. */
    public void turn(double yRot, double xRot) {
        float dx = (float) xRot * 0.15F;
        float dy = (float) yRot * 0.15F;
        setXRot(Math.max(-90.0F, Math.min(90.0F, getXRot() + dx)));
        setYRot(getYRot() + dy);
        // xRotO is not clamped here, unlike Minecraft, which also holds it within -90..90 and
        // tracks the previous yaw too.
        xRotO += dx;
    }

    /** The pitch between the last tick's and the current one. */
    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? getXRot() : xRotO + partialTick * (getXRot() - xRotO);
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public boolean isInvisible() {
        return invisible;
    }

    /** The custom name when set, else the class name. */
    public Component getName() {
        // Minecraft falls back to the entity type's name instead of the class name.
        return customName != null ? customName : Component.literal(getClass().getSimpleName());
    }

    /** Height of the eyes above the feet. */
    public float getEyeHeight() {
        // Always 0 in this stub, so getEyePosition gives the feet; Minecraft's comes from the
        // entity's pose dimensions.
        return 0.0f;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }
}
