package com.welsaro.g;

public class cv extends bd {

   private final dq factor = this.register(new dq("Zoom Factor", 4.0, 2.0, 10.0, 0.5));
   private final dl smoothZoom = this.register(new dl("Smooth Zoom", true));
   private final dl cinematic = this.register(new dl("Cinematic Camera", true));
   private final gq animation = new gq(1.0F, 12.0F);
   private boolean zooming;
   private boolean previousSmoothCamera;

   public cv() {
      super("Zoom", "Hold the zoom key (default C) to zoom in", bb.PVP);
      this.setIcon('\ueb56');
      this.setDefaultEnabled(true);
   }

   @ao
   public void onTick(ar event) {
      boolean shouldZoom = !this.game().isScreenOpen() && this.game().inWorld() && d.INSTANCE.getKeys().getZoom().isDown();
      if (shouldZoom != this.zooming) {
         this.setZooming(shouldZoom);
      }

   }

   private void setZooming(boolean zooming) {
      this.zooming = zooming;
      if (this.cinematic.get()) {
         if (zooming) {
            this.previousSmoothCamera = this.game().smoothCamera();
            this.game().setSmoothCamera(true);
         } else {
            this.game().setSmoothCamera(this.previousSmoothCamera);
         }

      }
   }

   public void onDisable() {
      if (this.zooming) {
         this.setZooming(false);
      }

      this.animation.setValue(1.0F);
   }

   public float applyZoom(float value) {
      float target = this.zooming ? (float)this.factor.getFloat() : 1.0F;
      this.animation.setTarget(target);
      return value / (this.smoothZoom.get() ? this.animation.update() : target);
   }
}
