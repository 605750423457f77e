/*
 * A PvP module that sets only its name, description and icon.
 */
package com.welsaro.g;

public class NoHurtCam extends Module {
    public NoHurtCam() {
        super("No Hurt Cam", "Removes the camera shake when you take damage", Category.PVP);
        setIcon('\uecba');
    }
}
