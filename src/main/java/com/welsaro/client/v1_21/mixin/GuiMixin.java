package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.SaturationHud;
import com.welsaro.g.Client;
import com.welsaro.g.ScoreboardOverlay;
import com.welsaro.g.Sidebar;
import com.welsaro.g.FrameProfiler;
import com.welsaro.g.MinecraftPlatform;
import com.welsaro.g.SaturationSprites;
import com.welsaro.g.GuiCanvas;
import com.welsaro.g.ChatText;

import java.util.ArrayList;
import java.util.Comparator;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.chat.numbers.StyledFormat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The sidebar scoreboard ({@code displayScoreboardSidebar}), the
 * food/saturation HUD ({@code extractFood}) and the notification stack
 * ({@code extractDebugOverlay}). All three fetch the module / service and
 * hand off to its {@code render}.
 */
@Mixin(Hud.class)
public abstract class GuiMixin {

  /**
   * Vanilla's own sidebar comparator, so the lines shown keep vanilla's order.
   */
  @Shadow @Final private static Comparator<PlayerScoreEntry> SCORE_DISPLAY_ORDER;

  /** Sidebar off: vanilla draws. On: hand the scores to {@link ScoreboardOverlay}. */
  @Inject(method = "displayScoreboardSidebar", at = @At("HEAD"), cancellable = true)
  private void welsaro$scoreboard(
      GuiGraphicsExtractor guiGraphics, Objective objective, CallbackInfo ci) {
    // Before initialization there is no module manager to ask, so vanilla draws the sidebar.
    if (!Client.INSTANCE.isInitialized()) return;
    var mod = Client.INSTANCE.getModuleManager().get(ScoreboardOverlay.class);
    if (mod == null || !mod.isEnabled()) return;

    // Cancelled only once the module is enabled, so the sidebar is never drawn twice and never
    // missing.
    ci.cancel();
    var scoreboard = objective.getScoreboard();
    // The objective's own number format is used first, and the sidebar default only when it has
    // none.
    var numberFormat = objective.numberFormatOrDefault(StyledFormat.SIDEBAR_DEFAULT);
    var lines = new ArrayList<Sidebar.Line>();
    // Hidden scores are dropped before sorting and limiting, so the 15 lines are the first 15
    // visible ones in vanilla order.
    scoreboard.listPlayerScores(objective).stream()
        .filter(s -> !s.isHidden())
        .sorted(SCORE_DISPLAY_ORDER)
        .limit(15L)
        .forEach(s -> {
          var team = scoreboard.getPlayersTeam(s.owner());
          // The name carries the owner's team formatting, as in the vanilla sidebar.
          var name = PlayerTeam.formatNameForTeam(team, s.ownerName());
          lines.add(new Sidebar.Line(ChatText.toLegacy(name), ChatText.toLegacy(s.formatValue(numberFormat))));
        });

    var renderer = ((MinecraftPlatform) Client.platform()).modernRenderer();
    // end() sits in finally, so a throwing render never leaves the renderer begun.
    renderer.begin(guiGraphics);
    try {
      mod.render(new Sidebar(ChatText.toLegacy(objective.getDisplayName()), lines),
          guiGraphics.guiWidth(), guiGraphics.guiHeight());
    } finally {
      renderer.end();
    }
  }

  /** Saturation overlay: a row over the hunger icons (gold shanks) or a thin bar. */
  @Inject(method = "extractFood", at = @At("TAIL"))
  private void welsaro$saturation(GuiGraphicsExtractor guiGraphics, Player player,
      int yLineBase, int xRight, CallbackInfo ci) {
    if (!Client.INSTANCE.isInitialized()) return;
    var mod = Client.INSTANCE.getModuleManager().get(SaturationHud.class);
    if (mod == null) return;

    // Clamped to 0..20, so at most 10 icons are drawn and the bar never outgrows its width.
    float saturation = Math.max(0.0F, Math.min(20.0F, player.getFoodData().getSaturationLevel()));

    if (mod.goldShanks() && SaturationSprites.ensure()) {
      int s = SaturationSprites.size();
      // Each icon stands for 2 points. For example, 7.5 gives three full icons (7.5, 5.5, 3.5),
      // one half icon (1.5), and then stops at -0.5.
      for (int i = 0; i < 10; i++) {
        float v = saturation - i * 2;
        if (v < 1.0F) break;
        // Icons run right to left, 8 px apart, and the first starts 9 px left of xRight.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED,
            v >= 2.0F ? SaturationSprites.FULL : SaturationSprites.HALF,
            xRight - i * 8 - 9, yLineBase, 0.0F, 0.0F, 9, 9, s, s, s, s);
      }
      // Gold shanks replace the thin bar. If SaturationSprites.ensure() fails, the code falls
      // through to the bar instead.
      return;
    }

    if (mod.thinBar()) {
      int width = 80;
      int x = xRight - width;
      int y = yLineBase + 9;
      // For example, saturation 7.5 gives round(80 * 7.5 / 20) = 30 filled pixels.
      int filled = Math.round(width * saturation / 20.0F);
      // A 1 px background line sits 9 px below the hunger row, shifted 1 px left.
      guiGraphics.fill(x - 1, y, x + width - 1, y + 1, 0x70000000);
      // the filled part grows from the right edge
      if (filled > 0) guiGraphics.fill(xRight - filled - 1, y, xRight - 1, y + 1, 0xFFFFC93C);
    }
  }

  /** Notifications, drawn over the hud. */
  @Inject(method = "extractDebugOverlay", at = @At("HEAD"))
  private void welsaro$notifications(GuiGraphicsExtractor guiGraphics, CallbackInfo ci) {
    if (!Client.INSTANCE.isInitialized()) return;

    // frame accounting rides this hook
    FrameProfiler.frame();
    // This check comes after FrameProfiler.frame(), so frames are counted even when there is
    // nothing to draw.
    if (Client.INSTANCE.getNotificationManager().isEmpty()) return;

    var renderer = ((MinecraftPlatform) Client.platform()).modernRenderer();
    // fresh stratum before drawing the panels
    guiGraphics.nextStratum();
    // The start mark is taken before begin(), so renderer setup is timed too.
    var profileStart = FrameProfiler.start();
    renderer.begin(guiGraphics);
    try {
      Client.INSTANCE.getNotificationManager().render(guiGraphics.guiWidth());
    } finally {
      renderer.end();
    }
    FrameProfiler.end(FrameProfiler.Section.NOTIFICATIONS, profileStart);
  }
}
