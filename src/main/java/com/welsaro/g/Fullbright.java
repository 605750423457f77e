/*
 * Module that turns the game's gamma up while enabled. onEnable stores the current gamma and
 * requests 100, onDisable writes the stored value back, and onShutdown does the same only if the
 * module is still on.
 */
package com.welsaro.g;

public class Fullbright extends Module {

   private static final float FULLBRIGHT_GAMMA = 100.0F;
   private float previousGamma = 1.0F;

   public Fullbright() {
      super("Fullbright", "Lets you see in the dark", Category.VISUAL);
      this.setIcon('\ueb30');
   }

   public void onEnable() {
      this.previousGamma = (float)this.game().gamma();
      // The platform clamps this to its upper limit, so the gamma actually stored is 16.0.
      this.game().setGamma(FULLBRIGHT_GAMMA);
   }

   public void onDisable() {
      this.game().setGamma(this.previousGamma);
   }

   public void onShutdown() {
      if (this.isEnabled()) {
         this.game().setGamma(this.previousGamma);
      }
   }
}
