/*
 * Draws a vertical column of item icons for the player's armour and, optionally, the held item,
 * each with its remaining durability as a number or a percentage. getItems picks either live
 * equipment or preview items when the HUD editor is open or no world is loaded. getWidth,
 * getHeight and render each call it again, so size and drawing always follow the same list. Rows
 * are ROW pixels apart, and text sits 20 pixels in, just past the 16-pixel icon and a 4-pixel gap.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;

public class ArmorStatusHud extends HudElement {

    private static final int ROW = 17;

    private final ModeSetting durability =
            register(new ModeSetting("Durability", "Value", "Value", "Percent", "None"));
    private final BooleanSetting showHeldItem = register(new BooleanSetting("Show Held Item", true));

    public ArmorStatusHud() {
        super("Armor Status", "Displays your armour and its durability", 0.90f, 0.70f);
        setIcon('\uEB24');
        setDefaultEnabled(true);
    }

    private List<Item> getItems() {
        List<Item> items = new ArrayList<>();
        // In the editor or outside a world, up to four preview items stand in for armour, and a
        // fifth preview item, if present, stands in for the held item.
        if (isEditorOpen() || !game().inWorld()) {
            
            List<Item> preview = game().previewItems();
            items.addAll(preview.subList(0, Math.min(4, preview.size())));
            if (showHeldItem.get() && preview.size() > 4) {
                items.add(preview.get(4));
            }
            return items;
        }
        items.addAll(game().armor());
        Item held = game().heldItem();
        if (showHeldItem.get() && held != null) {
            items.add(held);
        }
        return items;
    }

    private String getDurabilityText(Item item) {
        if (durability.is("None") || !item.isDamageable()) {
            return "";
        }
        // A durability such as maxDamage 363 with damage 100 leaves 263; Percent mode shows
        // round(263 * 100 / 363) = 72%.
        int remaining = item.maxDamage() - item.damage();
        if (durability.is("Percent")) {
            return Math.round(remaining * 100f / item.maxDamage()) + "%";
        }
        return String.valueOf(remaining);
    }

    @Override
    public int getWidth() {
        int textWidth = 0;
        for (Item item : getItems()) {
            textWidth = Math.max(textWidth, Text.getWidth(getDurabilityText(item)));
        }
        // The icon takes 16 pixels, and the 4-pixel gap is added only when some item shows text,
        // so "None" mode gives a width of exactly 16.
        return 16 + (textWidth > 0 ? 4 + textWidth : 0);
    }

    @Override
    public int getHeight() {
        // Reserves at least one row, so an empty list still measures 17 pixels high.
        return Math.max(ROW, getItems().size() * ROW);
    }

    @Override
    public void render(float partialTicks) {
        int y = 0;
        for (Item item : getItems()) {
            Draw.drawItem(item, 0, y);

            String text = getDurabilityText(item);
            if (!text.isEmpty()) {
                Text.draw(text, 20, y + 4, getDurabilityColor(item), true);
            }
            y += ROW;
        }
    }

    
    /**
     * Colours by the remaining fraction, so 263/363 ≈ 0.72 is above 0.6 and shows green; exactly
     * 0.6 falls to yellow and exactly 0.3 falls to red, because the tests are strict.
     */
    private static int getDurabilityColor(Item item) {
        if (!item.isDamageable()) {
            return -1;
        }
        float remaining = (float) (item.maxDamage() - item.damage()) / item.maxDamage();
        if (remaining > 0.6f) return 0xFF55FF55; // green
        if (remaining > 0.3f) return 0xFFFFFF55; // yellow
        return 0xFFFF5555;                        // red
    }
}
