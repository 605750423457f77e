/*
 * Draws a 2D marker over every dropped item during the HUD pass. Each frame it asks the platform
 * for a world view and projects a point 0.2 blocks above each item onto the screen. The marker is
 * sized by the item's distance from the player's eyes and drawn as a ring, box or dot, with an
 * optional faint circle behind it. A runtime error costs only that frame.
 */
package com.welsaro.g;

public class ItemGlow extends Module {

   private final ModeSetting style = this.register(new ModeSetting("Style", "Ring", "Ring", "Box", "Dot"));
   private final NumberSetting multiplier = this.register(new NumberSetting("Glow Multiplier", 1.0, 0.5, 5.0, 0.1));
   private final ColorSetting colour = this.register(new ColorSetting("Colour", 0xFFF6C445));
   private final BooleanSetting rainbow = this.register(new BooleanSetting("Rainbow", false));
   private final BooleanSetting glow = this.register(new BooleanSetting("Soft Glow", true));

   public ItemGlow() {
      super("Item Glow", "Outlines dropped items so you can find them", Category.VISUAL);
      this.setIcon('\uf6d7');
   }

   @Subscribe
   public void onRender2D(Render2DEvent event) {
      try {
         this.render(this.game().worldRenderView(event.getPartialTicks()));
      } catch (RuntimeException e) {
         DebugLog.notifyThrottled("itemglow-render", "Item Glow", "render error: " + e, 15000L);
      }

   }

   private void render(WorldRenderView view) {
      if (view != null && this.game().inWorld() && !this.game().isScreenOpen()) {
         LocalPlayer player = this.game().player();
         if (player == null) {
            return;
         }

         double px = player.x();
         // Distance is measured from eye height, 1.62 above the feet position.
         double py = player.y() + 1.62;
         double pz = player.z();
         float scale = this.multiplier.getFloat();
         int alpha = this.colour.getAlpha();

         for (EntityPosition item : this.game().droppedItems()) {
            WorldRenderView.ScreenPoint sp = view.project(item.x, item.y + 0.2, item.z);
            if (sp != null) {
               double dist = Math.sqrt(sq(item.x - px, item.y + 0.2 - py, item.z - pz));
               // The size shrinks with distance, and the factor is clamped between 0.3 and 2.5
               // times 11 times the multiplier. At 1 block the factor is 2.2, giving 24.2. At 10
               // blocks 0.22 is raised to 0.3, giving 3.3. Within half a block it caps at 2.5,
               // giving 27.5.
               float size = 11.0F * scale * (float)Math.max(0.3, Math.min(2.5, 2.2 / Math.max(0.5, dist)));
               int baseColor = this.rainbow.get() ? Colors.chroma(0L, 1.0F, 1.0F) : this.colour.get();
               int color = Colors.withAlpha(baseColor, alpha);
               float cx = sp.x;
               float cy = sp.y;
               float r = size / 2.0F;
               // The stroke scales with the marker but never drops below 1; a marker of size 24.2
               // gets a stroke of 3.388.
               float stroke = Math.max(1.0F, size * 0.14F);
               if (this.glow.get()) {
                  // The halo uses 18% of the chosen alpha, so 255 becomes 46. It sits under the
                  // marker because it is drawn first.
                  Draw.drawCircle(cx, cy, r, Colors.withAlpha(baseColor, Math.round(alpha * 0.18F)));
               }

               switch (this.style.get()) {
                  case "Box":
                     Draw.drawOutline(cx - r, cy - r, size, size, stroke, color);
                     break;
                  case "Dot":
                     Draw.drawCircle(cx, cy, r * 0.5F, color);
                     break;
                  case "Ring":
                  default:
                     Draw.drawRoundedOutline(cx - r, cy - r, size, size, r, stroke, color);
               }
            }
         }

      }
   }

   private static double sq(double dx, double dy, double dz) {
      return dx * dx + dy * dy + dz * dz;
   }
}
