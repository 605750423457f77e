package com.welsaro.g;

public class cx extends bd {

   private final do_ copyKey = this.register(new do_("Copy Coordinates", -1));
   private final dl toChat = this.register(new dl("Send To Chat", false));
   private boolean held;

   public cx() {
      super("Coords Copy", "Copy or share your coordinates with a key", bb.SURVIVAL);
      this.setIcon('\uea7a');
   }

   public void onEnable() {
      this.held = this.isDown();
   }

   @ao
   public void onTick(ar event) {
      boolean down = this.isDown();
      boolean fresh = down && !this.held;
      this.held = down;
      if (fresh && !this.game().isScreenOpen() && this.game().inWorld()) {
         fc player = this.game().player();
         if (player == null) {
            return;
         }

         int x = (int)Math.floor(player.x());
         int y = (int)Math.floor(player.y());
         int z = (int)Math.floor(player.z());
         if (this.toChat.get()) {
            this.game().sendChat("My coordinates: " + x + " " + y + " " + z);
         } else {
            this.game().setClipboard(x + " " + y + " " + z);
         }
      }

   }

   private boolean isDown() {
      int code = this.copyKey.get();
      return code != -1 && this.game().isKeyDown(code);
   }
}
