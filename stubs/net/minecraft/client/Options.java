// Stand-in for Minecraft (not the real game): the client options.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

/**
 * Default bindings are the game's: WASD, space, left shift, left control (SDL scancodes), left and
 * right mouse (SDL buttons 1 and 3).
 */
public class Options {
    private static final KeyMapping.Category MOVEMENT = KeyMapping.Category.register(Identifier.withDefaultNamespace("movement"));
    private static final KeyMapping.Category GAMEPLAY = KeyMapping.Category.register(Identifier.withDefaultNamespace("gameplay"));

    public final KeyMapping keyUp = new KeyMapping("key.forward", 26, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", 4, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", 22, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", 7, MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", 44, MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 225, MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", 224, MOVEMENT);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 1, GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 3, GAMEPLAY);

    public boolean smoothCamera;

    /**
     * These start at the game's defaults and change only through set calls; unlike Minecraft,
     * whose Options reads saved values from options.txt when it is built, this stub loads nothing.
     */
    private final OptionInstance<Double> gamma = new OptionInstance<>(0.5);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Double> gamma() {
        return gamma;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
