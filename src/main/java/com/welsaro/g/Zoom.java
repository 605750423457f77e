/*
 * Narrows the view while the zoom key is held, by dividing the value passed to applyZoom by the
 * configured factor. onTick turns the key state into the zooming flag, and setZooming may switch
 * on smooth camera for the zoom and restore the earlier setting when it ends. applyZoom either
 * eases toward the target through the animation or applies it at once.
 */
package com.welsaro.g;

public class Zoom extends Module {

   private final NumberSetting factor = this.register(new NumberSetting("Zoom Factor", 4.0, 2.0, 10.0, 0.5));
   private final BooleanSetting smoothZoom = this.register(new BooleanSetting("Smooth Zoom", true));
   private final BooleanSetting cinematic = this.register(new BooleanSetting("Cinematic Camera", true));
   private final FadeAnimation animation = new FadeAnimation(1.0F, 12.0F);
   private boolean zooming;
   /**
    * This holds the smooth camera setting from when a cinematic zoom began, so that it can be
    * restored when the zoom ends.
    */
   private boolean previousSmoothCamera;

   public Zoom() {
      super("Zoom", "Hold the zoom key (default C) to zoom in", Category.PVP);
      this.setIcon('\ueb56');
      this.setDefaultEnabled(true);
   }

   @Subscribe
   public void onTick(EmptyEvent event) {
      // Opening a screen or leaving the world ends the zoom on the next tick, even while the key
      // is still held.
      boolean shouldZoom = !this.game().isScreenOpen() && this.game().inWorld() && Client.INSTANCE.getKeys().getZoom().isDown();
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

   /**
    * Without Smooth Zoom the target applies at once: a value of 70 with factor 4 gives 17.5, and
    * 1.0 returns the value unchanged.
    */
   public float applyZoom(float value) {
      float target = this.zooming ? this.factor.getFloat() : 1.0F;
      this.animation.setTarget(target);
      return value / (this.smoothZoom.get() ? this.animation.update() : target);
   }
}
