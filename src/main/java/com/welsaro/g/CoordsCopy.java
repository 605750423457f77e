/*
 * Copies the player's block coordinates to the clipboard, or posts them to chat, when a bound key
 * is pressed. onTick compares the key with held so that only the press edge acts, and onEnable
 * seeds held so that a key already down at enable time doesn't fire.
 */
package com.welsaro.g;

public class CoordsCopy extends Module {

   private final KeySetting copyKey = this.register(new KeySetting("Copy Coordinates", -1));
   private final BooleanSetting toChat = this.register(new BooleanSetting("Send To Chat", false));
   private boolean held;

   public CoordsCopy() {
      super("Coords Copy", "Copy or share your coordinates with a key", Category.SURVIVAL);
      this.setIcon('\uea7a');
   }

   public void onEnable() {
      this.held = this.isDown();
   }

   @Subscribe
   public void onTick(EmptyEvent event) {
      boolean down = this.isDown();
      boolean fresh = down && !this.held;
      this.held = down;
      if (fresh && !this.game().isScreenOpen() && this.game().inWorld()) {
         LocalPlayer player = this.game().player();
         if (player == null) {
            return;
         }

         // floor rather than a cast, so -0.5 gives -1, not 0.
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
      // -1 means unbound and never reads as pressed.
      return code != -1 && this.game().isKeyDown(code);
   }
}
