/*
 * Lets the camera turn on its own while the player's facing stays put, for as long as a key is
 * held or until it is toggled again. onTick reads the key each tick and calls setActive, which
 * copies the player's yaw and pitch and can switch to perspective 1 when turning on, and restores
 * the saved perspective when turning off. While active, the static turn method puts mouse deltas
 * into the separate camera angles and returns true, and cameraYaw and cameraPitch read them. The
 * one instance lives in a static field so these static calls can reach it.
 */
package com.welsaro.g;

public class Freelook extends Module {

   private static volatile Freelook instance;
   private final ModeSetting mode = this.register(new ModeSetting("Mode", "Hold", "Hold", "Toggle"));
   private final BooleanSetting thirdPerson = this.register(new BooleanSetting("Third Person", true));
   private final BooleanSetting invertPitch = this.register(new BooleanSetting("Invert Pitch", false));
   private volatile boolean active;
   private volatile float yaw;
   private volatile float pitch;
   /**
    * Saved when freelook starts; put back on release only when Third Person is on.
    */
   private int previousPerspective;

   public Freelook() {
      super("Freelook", "Hold Left Alt to look around without turning", Category.VISUAL);
      this.setIcon('\uea9a');
      this.setDefaultEnabled(true);
      instance = this;
   }

   public static boolean isActive() {
      Freelook freelook = instance;
      return freelook != null && freelook.active;
   }

   public static float cameraYaw() {
      return instance.yaw;
   }

   public static float cameraPitch() {
      return instance.pitch;
   }

   public static boolean turn(float yawDelta, float pitchDelta) {
      Freelook freelook = instance;
      if (freelook != null && freelook.active) {
         freelook.yaw += yawDelta;
         // Pitch is clamped to -90..90; yaw is left unbounded.
         freelook.pitch = Math.max(-90.0F, Math.min(90.0F, freelook.pitch + (freelook.invertPitch.get() ? -pitchDelta : pitchDelta)));
         return true;
      } else {
         return false;
      }
   }

   @Subscribe
   public void onTick(EmptyEvent event) {
      KeyBind freelookKey = Client.INSTANCE.getKeys().getFreelook();
      boolean inWorld = this.game().inWorld() && this.game().player() != null;
      boolean desired;
      if (this.mode.is("Toggle")) {
         desired = this.active;
         // Each queued press flips the state, so two presses within one tick cancel out.
         while (freelookKey.consumeClick()) {
            desired = !desired;
         }
      } else {
         // Queued clicks are thrown away in Hold mode; only whether the key is down counts.
         while (freelookKey.consumeClick()) {
         }

         desired = freelookKey.isDown() && !this.game().isScreenOpen();
      }

      // Leaving the world or losing the player turns freelook off even if the key is still down.
      this.setActive(desired && inWorld);
   }

   private void setActive(boolean active) {
      if (active != this.active) {
         if (active) {
            LocalPlayer player = this.game().player();
            this.yaw = player.yaw();
            this.pitch = player.pitch();
            this.previousPerspective = this.game().perspective();
            // Only switches from perspective 0; a view already in another perspective is left as
            // it is.
            if (this.thirdPerson.get() && this.previousPerspective == 0) {
               this.game().setPerspective(1);
            }

            this.active = true;
         } else {
            this.active = false;
            if (this.thirdPerson.get()) {
               this.game().setPerspective(this.previousPerspective);
            }
         }

      }
   }

   public void onDisable() {
      this.setActive(false);
   }
}
