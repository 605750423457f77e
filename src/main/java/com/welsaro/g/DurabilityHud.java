/*
 * HUD panel with a durability bar for the held item and each armour piece, or three sample rows
 * while the HUD editor is open. The entry list is built once per frame and cached, so getHeight
 * and render in the same frame see the same rows. A new frame or a change of editor state rebuilds
 * it. Each row shows the item icon or a placeholder, a bar filled by remaining durability, and an
 * optional percentage, coloured from red through yellow to green.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;

public class DurabilityHud extends HudElement {

   private static final int ICON = 16;
   private static final int BAR_WIDTH = 46;
   private static final int ROW_HEIGHT = 18;
   private final BooleanSetting background = this.register(new BooleanSetting("Background", true));
   private final BooleanSetting showPercent = this.register(new BooleanSetting("Show Percent", true));
   private final BooleanSetting hideFull = this.register(new BooleanSetting("Hide Full Items", false));

   public DurabilityHud() {
      super("Durability", "Shows how worn your gear is", Category.SURVIVAL, 0.005F, 0.42F);
      this.setIcon('\ueb24');
   }

   private long builtFrame = -1L;
   private boolean builtDummy;
   private List<DurabilityHud.Entry> entries;

   private List<DurabilityHud.Entry> entries(boolean dummy) {
      long frame = frameId();
      // Rebuild when no list exists yet, a new frame has begun, or the editor state changed since
      // the last build.
      if (this.entries == null || frame != this.builtFrame || dummy != this.builtDummy) {
         this.builtFrame = frame;
         this.builtDummy = dummy;
         this.entries = this.build(dummy);
      }

      return this.entries;
   }

   private List<DurabilityHud.Entry> build(boolean dummy) {
      List<DurabilityHud.Entry> out = new ArrayList<DurabilityHud.Entry>();
      if (dummy) {
         // Sample rows have no item, so render draws placeholder squares; their ratios show a
         // high, middle and low bar.
         out.add(new DurabilityHud.Entry(null, 0.92F));
         out.add(new DurabilityHud.Entry(null, 0.55F));
         out.add(new DurabilityHud.Entry(null, 0.18F));
         return out;
      } else {
         this.add(out, this.game().heldItem());

         for (Item piece : this.game().armor()) {
            this.add(out, piece);
         }

         return out;
      }
   }

   private void add(List<DurabilityHud.Entry> out, Item item) {
      if (item != null && item.isDamageable() && item.maxDamage() > 0) {
         // Remaining share of durability: maxDamage 250 and damage 50 give 200 / 250 = 0.8,
         // clamped to 0..1.
         float ratio = Math.max(0.0F, Math.min(1.0F, (float)(item.maxDamage() - item.damage()) / item.maxDamage()));
         // With Hide Full Items on, anything at 0.999 or above is treated as full and left out.
         if (!this.hideFull.get() || !(ratio >= 0.999F)) {
            out.add(new DurabilityHud.Entry(item, ratio));
         }
      }
   }

   public int getWidth() {
      // 68 is the bar's right edge (barX 22 plus BAR_WIDTH 46), then an optional 4 px gap and the
      // width of "100%", then 4 px of padding.
      return 68 + (this.showPercent.get() ? 4 + Text.getWidth("100%") : 0) + 4;
   }

   public int getHeight() {
      // Always at least one row: an empty list still gives 1 * 18 + 4 = 22.
      return Math.max(1, this.entries(this.isEditorOpen()).size()) * ROW_HEIGHT + 4;
   }

   public void render(float partialTicks) {
      List<DurabilityHud.Entry> entries = this.entries(this.isEditorOpen());
      if (!entries.isEmpty()) {
         if (this.background.get()) {
            Draw.drawRoundedRect(0.0F, 0.0F, this.getWidth(), this.getHeight(), HudStyle.radius(), 0x6F000000);
         }

         float y = 2.0F;

         for (DurabilityHud.Entry entry : entries) {
            if (entry.item != null) {
               Draw.drawItem(entry.item, 2.0F, y + 1.0F);
            } else {
               Draw.drawRoundedRect(2.0F, y + 1.0F, ICON, ICON, 3.0F, 0x40FFFFFF);
            }

            float barX = 22.0F;
            // Centres the 4 px bar in the 18 px row: y + 9 - 2.
            float barY = y + ROW_HEIGHT / 2.0F - 2.0F;
            int color = color(entry.ratio);
            Draw.drawRoundedRect(barX, barY, BAR_WIDTH, 4.0F, 2.0F, 0x80000000);
            // The fill never drops below 2 px, so even a ratio of 0 shows a sliver.
            Draw.drawRoundedRect(barX, barY, Math.max(2.0F, BAR_WIDTH * entry.ratio), 4.0F, 2.0F, color);
            if (this.showPercent.get()) {
               Text.draw(Math.round(entry.ratio * 100.0F) + "%", barX + BAR_WIDTH + 4.0F, y + ROW_HEIGHT / 2.0F - Text.getHeight() / 2.0F, color, true);
            }

            y += ROW_HEIGHT;
         }

      }
   }

   private static int color(float ratio) {
      // Two straight blends meeting at yellow: ratio 0 is red, 0.5 yellow, 1 green, and 0.75 is
      // halfway from yellow to green.
      return ratio > 0.5F ? Colors.interpolate(0xFFFFD93D, 0xFF3DDC84, (ratio - 0.5F) * 2.0F) : Colors.interpolate(0xFFE5484D, 0xFFFFD93D, ratio * 2.0F);
   }

   private static final class Entry {

      public final Item item;
      public final float ratio;

      public Entry(Item item, float ratio) {
         this.item = item;
         this.ratio = ratio;
      }
   }
}
