package com.welsaro.g;

public class da extends bd {

   private static volatile da instance;
   private final dp mode = this.register(new dp("Mode", "Hold", "Hold", "Toggle"));
   private final dl thirdPerson = this.register(new dl("Third Person", true));
   private final dl invertPitch = this.register(new dl("Invert Pitch", false));
   private volatile boolean active;
   private volatile float yaw;
   private volatile float pitch;
   private int previousPerspective;

   public da() {
      super("Freelook", "Hold Left Alt to look around without turning", bb.VISUAL);
      this.setIcon('\uea9a');
      this.setDefaultEnabled(true);
      instance = this;
   }

   public static boolean isActive() {
      da freelook = instance;
      return freelook != null && freelook.active;
   }

   public static float cameraYaw() {
      return instance.yaw;
   }

   public static float cameraPitch() {
      return instance.pitch;
   }

   public static boolean turn(float yawDelta, float pitchDelta) {
      da freelook = instance;
      if (freelook != null && freelook.active) {
         freelook.yaw += yawDelta;
         freelook.pitch = Math.max(-90.0F, Math.min(90.0F, freelook.pitch + (freelook.invertPitch.get() ? -pitchDelta : pitchDelta)));
         return true;
      } else {
         return false;
      }
   }

   @ao
   public void onTick(ar event) {
      ez freelookKey = d.INSTANCE.getKeys().getFreelook();
      boolean inWorld = this.game().inWorld() && this.game().player() != null;
      boolean desired;
      if (this.mode.is("Toggle")) {
         desired = this.active;
         while (freelookKey.consumeClick()) {
            desired = !desired;
         }
      } else {
         while (freelookKey.consumeClick()) {
         }

         desired = freelookKey.isDown() && !this.game().isScreenOpen();
      }

      this.setActive(desired && inWorld);
   }

   private void setActive(boolean active) {
      if (active != this.active) {
         if (active) {
            fc player = this.game().player();
            this.yaw = player.yaw();
            this.pitch = player.pitch();
            this.previousPerspective = this.game().perspective();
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
