package com.welsaro.g;

public class dd extends bd {

   private final dl badges = this.register(new dl("Welsaro Logo", true));
   private final dl ownNametag = this.register(new dl("Own Nametag in F5", true));

   public dd() {
      super("Nametags", "Welsaro logo next to names, your own name in F5", bb.VISUAL);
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
