/*
 * Each tick while in a world with no screen open, forces the sprint key down when sprinting is
 * wanted; disabling hands it back to the physical key.
 */
package com.welsaro.g;

public class AutoSprint extends Module {

   private final BooleanSetting onlyForward = this.register(new BooleanSetting("Only When Moving Forward", true));

   public AutoSprint() {
      super("Auto Sprint", "Always sprint without holding the key", Category.SURVIVAL);
      this.setIcon('\uec82');
   }

   private static KeyBind sprint() {
      return game().gameKey(KeyBind.Vanilla.SPRINT);
   }

   @Subscribe
   public void onTick(EmptyEvent event) {
      KeyBind sprintKey = sprint();
      if (!this.game().isScreenOpen() && this.game().inWorld()) {
         boolean forward = this.game().gameKey(KeyBind.Vanilla.FORWARD).isDown();
         // With the setting off this is always true; with it on, only while forward is held.
         boolean wantSprint = !this.onlyForward.get() || forward;
         // ORing in the physical key keeps a manual sprint press working.
         sprintKey.setDown(wantSprint || this.game().isKeyDown(sprintKey.key()));
      }
   }

   public void onDisable() {
      KeyBind sprintKey = sprint();
      // Otherwise a forced press would stay stuck down.
      sprintKey.setDown(this.game().isKeyDown(sprintKey.key()));
   }
}
