package com.welsaro.g;

public class cw extends bd {

   private final dl onlyForward = this.register(new dl("Only When Moving Forward", true));

   public cw() {
      super("Auto Sprint", "Always sprint without holding the key", bb.SURVIVAL);
      this.setIcon('\uec82');
   }

   private static ez sprint() {
      return game().gameKey(ez.Vanilla.SPRINT);
   }

   @ao
   public void onTick(ar event) {
      ez sprintKey = sprint();
      if (!this.game().isScreenOpen() && this.game().inWorld()) {
         boolean forward = this.game().gameKey(ez.Vanilla.FORWARD).isDown();
         boolean wantSprint = !this.onlyForward.get() || forward;
         sprintKey.setDown(wantSprint || this.game().isKeyDown(sprintKey.key()));
      }
   }

   public void onDisable() {
      ez sprintKey = sprint();
      sprintKey.setDown(this.game().isKeyDown(sprintKey.key()));
   }
}
