package com.welsaro.g;

/**
 * One body pose: an x/y/z value per body part plus a flag telling whether the
 * part is used.
 */
public final class BodyPose {
    public final Part head = new Part();
    public final Part body = new Part();
    public final Part rightArm = new Part();
    public final Part leftArm = new Part();
    public final Part rightLeg = new Part();
    public final Part leftLeg = new Part();
    public final Part rightArmBend = new Part();
    public final Part leftArmBend = new Part();
    public final Part rightLegBend = new Part();
    public final Part leftLegBend = new Part();

    /**
     * Fields start at 0 and false. set leaves used untouched, so callers must set it separately.
     */
    public static final class Part {
        public boolean used;
        public float x, y, z;

        public void set(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
