// Stand-in for Minecraft (not the real game): the in-game HUD; its vanilla parts draw nothing here.
package net.minecraft.client.gui;

import java.util.Comparator;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;

public class Hud {
    /** Sidebar order: highest score first, then by owner name ignoring case. */
    private static final Comparator<PlayerScoreEntry> SCORE_DISPLAY_ORDER = Comparator.comparing(PlayerScoreEntry::value)
            .reversed().thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER);

    private boolean hidden;

    /** The sprite mob_effect/&lt;name&gt;, the name taken from the effect's display name. */
    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
        // The name is derived from the display name text, unlike Minecraft, which takes it from
        // the effect's registry id.
        String name = effect.value().getDisplayName().getString().toLowerCase(Locale.ROOT);
        name = name.substring(name.lastIndexOf('.') + 1).replace(' ', '_').replaceAll("[^a-z0-9_/-]", "");
        return Identifier.withDefaultNamespace("mob_effect/" + name);
    }

    /**
     * Host side: one HUD frame, as the game draws it: the food bar while a player is in the world, the debug
     * overlay's part, then the HUD elements added after the game's own parts.
     */
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Player player = Minecraft.getInstance().player;
        if (player != null) extractFood(graphics, player, graphics.guiHeight() - 39, graphics.guiWidth() / 2 + 91);
        extractDebugOverlay(graphics);
        HudElementRegistry.extractAll(graphics, deltaTracker);
    }

    /** True while the HUD is switched off (F1). */
    public boolean isHidden() {
        // hidden is never set here, so this always gives false, unlike Minecraft, where F1
        // switches the HUD off.
        return hidden;
    }

    private void displayScoreboardSidebar(GuiGraphicsExtractor graphics, Objective objective) {
    }

    private void extractFood(GuiGraphicsExtractor graphics, Player player, int yLineBase, int xRight) {
    }

    private void extractDebugOverlay(GuiGraphicsExtractor graphics) {
    }
}
