package com.welsaro.g;

/**
 * Has no behaviour beyond its enabled state.
 */
public class NoHurtCam extends bd {
    public NoHurtCam() {
        super("No Hurt Cam", "Removes the camera shake when you take damage", bb.PVP);
        setIcon('\uecba');
    }
}
