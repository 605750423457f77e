/*
 * Module, on by default, with two toggles for nametag drawing; each query returns true only while
 * the module itself is enabled and its own toggle is on.
 */
package com.welsaro.g;

public class Nametags extends Module {

   private final BooleanSetting badges = this.register(new BooleanSetting("Welsaro Logo", true));
   private final BooleanSetting ownNametag = this.register(new BooleanSetting("Own Nametag in F5", true));

   public Nametags() {
      super("Nametags", "Welsaro logo next to names, your own name in F5", Category.VISUAL);
      this.setIcon('\ueb4d');
      this.setDefaultEnabled(true);
   }

   public boolean showBadges() {
      return this.isEnabled() && this.badges.get();
   }

   public boolean showOwnNametag() {
      return this.isEnabled() && this.ownNametag.get();
   }
}
