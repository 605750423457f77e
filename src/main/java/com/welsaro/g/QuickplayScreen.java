/*
 * Shows a two-pane picker: a scrollable sidebar of Games.GAMES, and for the selected game a grid
 * of mode cards with an optional lobby button. The footer holds a requeue button and a main lobby
 * button. Choices go to the Quickplay module through play, lobby or requeue, and the screen then
 * closes; only picking a sidebar game keeps it open. Layout is recomputed in both render and
 * mouseClicked, so their rectangles must match. The selected index is static, so it survives
 * reopening, and render clamps it to the current list before use.
 */
package com.welsaro.g;

import java.util.List;

/**
 * The Quickplay hub: a game selector on the left and the selected game's modes on the right,
 * with a requeue button and a main lobby button in the footer.
 */
public class QuickplayScreen extends Screen {

    /**
     * SIDEBAR is the left pane width including its 10px inset. GAME_ROW is the sidebar row step
     * (rows are drawn 2px shorter), MODE_H the card height and GAP the horizontal gap between card
     * columns.
     */
    private static final int HEADER = 42, FOOTER = 40, SIDEBAR = 124, GAME_ROW = 21, MODE_H = 30, GAP = 6;

    private final Quickplay module;
    /** Selected game index into {@link Games#GAMES} (shared across opens). */
    private static int selected;
    /**
     * Sidebar offset in pixels; only render clamps it.
     */
    private float sidebarScroll;

    public QuickplayScreen(Quickplay module) { this.module = module; }

    private float pw() { return Math.min(440, width - 20); }
    private float ph() { return Math.min(height - 24, 290); }
    private float px() { return (width - pw()) / 2f; }
    private float py() { return (height - ph()) / 2f; }
    private float listTop() { return py() + HEADER; }
    private float listH() { return ph() - HEADER - FOOTER; }

    @Override
    public void render(int mx, int my, float pt) {
        Draw.drawRect(0, 0, width, height, 0x90000000);

        float x = px(), y = py(), w = pw(), h = ph();
        Widgets.drawPanel(x, y, w, h);
        Widgets.drawTitle("Quickplay", '\ued46', x + 12, y + 10);
        // Places the subtitle 6px after the title text, measured with the same bold 12 font plus a
        // 26px lead.
        Fonts.regular(7f).drawVCentered("Hypixel", x + 12 + 26 + Fonts.bold(12f).getWidth("Quickplay") + 6,
                y + HEADER / 2f, 0xFF6E6C80);
        Widgets.drawClose("quickplay-close", x + w - 12 - 18, y + 11, mx, my);

        List<Games.Game> games = Games.GAMES;
        // Clamps a stale index into range. GAMES must be non-empty, because index 0 is still read
        // when the list is empty.
        selected = Math.max(0, Math.min(games.size() - 1, selected));

        float sx = x + 10, sw = SIDEBAR - 10;
        // Clamps scrolling so the last game row can reach the bottom of the list and no further.
        sidebarScroll = Math.max(0, Math.min(Math.max(0, games.size() * GAME_ROW - listH()), sidebarScroll));
        Draw.scissor(sx, listTop(), sw, listH());
        for (int i = 0; i < games.size(); i++) {
            Games.Game g = games.get(i);
            float gy = listTop() + i * GAME_ROW - sidebarScroll;
            boolean gh = hovered(mx, my, sx, gy, sw, GAME_ROW - 2) && inBody(my);
            // The animation is driven for the selected row too. For unselected rows, t scales the
            // background alpha from 0 to 220.
            float t = ButtonRenderer.hover("qp-game-" + i, gh || i == selected);
            int color = 0xFF000000 | g.color;
            Draw.drawRoundedRect(sx, gy, sw, GAME_ROW - 2, 4,
                    i == selected ? Colors.withAlpha(color, 60) : Colors.withAlpha(0xE0221F2E, (int) (220f * t)));
            Draw.drawCircle(sx + 9, gy + (GAME_ROW - 2) / 2f, 3f, color);
            Fonts.semibold(8f).drawVCentered(g.name, sx + 18, gy + (GAME_ROW - 2) / 2f + 0.5f,
                    i == selected ? 0xFFFFFFFF : Colors.interpolate(0xFFB4B2C2, 0xFFFFFFFF, t));
        }
        Draw.endScissor();

        Games.Game g = games.get(selected);
        int accent = 0xFF000000 | g.color;
        float cx = x + SIDEBAR + 8, cw = w - SIDEBAR - 18;
        Draw.drawRect(x + SIDEBAR + 2, listTop(), 1, listH(), 0x1CFFFFFF);
        Fonts.bold(11f).drawString(g.name, cx, listTop() + 2, 0xFFFFFFFF);

        // The lobby button exists only when the game has a lobby, and the click handler checks the
        // same condition.
        if (g.lobby != null) {
            float lw = 58, lx = cx + cw - lw;
            boolean lh = hovered(mx, my, lx, listTop(), lw, 16);
            ButtonRenderer.drawBackground("qp-lobby", lx, listTop(), lw, 16, ButtonRenderer.Style.DEFAULT, lh, true);
            ButtonRenderer.drawLabel("qp-lobby", "Lobby", '\ueac1', lx, listTop(), lw, 16, ButtonRenderer.Style.DEFAULT, true);
        }

        // Null means there is no mode to requeue, which disables the requeue button.
        String requeue = module.getRequeueMode();
        for (int m = 0; m < g.modes.size(); m++) {
            Games.Mode mode = g.modes.get(m);
            float[] r = modeRect(m);
            boolean mh = hovered(mx, my, r[0], r[1], r[2], r[3]);
            float t = ButtonRenderer.hover("qp-mode-" + mode.id, mh);
            Draw.drawRoundedRect(r[0], r[1], r[2], r[3], 6, Colors.interpolate(0xCC17161F, 0xE0221F2E, t));
            Draw.drawRoundedOutline(r[0], r[1], r[2], r[3], 6, 1f,
                    Colors.interpolate(0x1CFFFFFF, Colors.withAlpha(accent, 200), t));
            Draw.drawRoundedRect(r[0] + 6, r[1] + 7, 3, r[3] - 14, 1.5f, accent);
            SmoothFont f = Fonts.semibold(8.5f);
            f.drawVCentered(f.trim(mode.name, r[2] - 34), r[0] + 15, r[1] + r[3] / 2 + 0.5f, 0xFFFFFFFF);
            // Compares ids case-insensitively to mark the card that requeue would replay with a
            // different icon.
            boolean isReq = mode.id.equalsIgnoreCase(requeue);
            Fonts.icons(8f).drawIcon(isReq ? '\ueb13' : '\ued46', r[0] + r[2] - 12, r[1] + r[3] / 2f,
                    Colors.interpolate(isReq ? 0xFF9F8CFF : 0xFF6E6C80, 0xFFFFFFFF, t));
        }

        float fy = y + h - FOOTER + 9;
        String rqLabel = requeue == null ? "Requeue" : "Requeue: " + Games.label(requeue);
        // Width is the label plus 44, capped at w - 120. With the 12px inset, it ends at w - 108,
        // 4px before the 92px main lobby button at w - 104.
        float rqw = Math.min(w - 120, Fonts.semibold(8f).getWidth(rqLabel) + 44);
        float rx = x + 12;
        boolean rqh = hovered(mx, my, rx, fy, rqw, 22);
        ButtonRenderer.drawBackground("qp-requeue", rx, fy, rqw, 22, ButtonRenderer.Style.ACCENT, rqh, requeue != null);
        ButtonRenderer.drawLabel("qp-requeue", rqLabel, '\ueb13', rx, fy, rqw, 22, ButtonRenderer.Style.ACCENT, requeue != null);
        // The key hint sits 6px right of the requeue button, whatever width that button has.
        Fonts.regular(6.5f).drawVCentered("Key: " + module.getRequeueKeyName(), rx + rqw + 6, fy + 11, 0xFF6E6C80);

        float ml = 92, mx0 = x + w - 12 - ml;
        boolean mh = hovered(mx, my, mx0, fy, ml, 22);
        ButtonRenderer.drawBackground("qp-main", mx0, fy, ml, 22, ButtonRenderer.Style.DEFAULT, mh, true);
        ButtonRenderer.drawLabel("qp-main", "Main Lobby", '\ueac1', mx0, fy, ml, 22, ButtonRenderer.Style.DEFAULT, true);

        super.render(mx, my, pt);
    }

    /** Rect of mode card {@code i} for the right pane; three columns once a game has more than eight modes. */
    private float[] modeRect(int i) {
        float cx = px() + SIDEBAR + 8, cw = pw() - SIDEBAR - 18;
        // Three columns when the selected game has more than eight modes, otherwise two. Example:
        // cw = 440 - 124 - 18 = 298 gives two 146px cards or three of about 95.3px.
        int cols = (module != null && Games.GAMES.get(selected).modes.size() > 8) ? 3 : 2;
        float bw = (cw - GAP * (cols - 1)) / cols;
        int col = i % cols, row = i / cols;
        // Cards start 24px below the list top, under the game name, and rows step by MODE_H + 6.
        return new float[] { cx + col * (bw + GAP), listTop() + 24 + row * (MODE_H + 6), bw, MODE_H };
    }

    private boolean inBody(int my) { return my >= listTop() && my < listTop() + listH(); }

    @Override
    public boolean mouseClicked(int mx, int my, int button) {
        if (super.mouseClicked(mx, my, button) || button != 0) return true;
        float x = px(), y = py(), w = pw(), h = ph();
        if (Widgets.isCloseHovered(x + w - 12 - 18, y + 11, mx, my)) { playClick(); close(); return true; }
        List<Games.Game> games = Games.GAMES;

        // Any click inside the sidebar band is consumed, even below the last game.
        if (inBody(my) && hovered(mx, my, x + 10, listTop(), SIDEBAR - 10, listH())) {
            // Row index from cursor offset plus scroll. Example: 30px below listTop with scroll 42
            // gives (30 + 42) / 21 = 3.
            int idx = (int) ((my - listTop() + sidebarScroll) / GAME_ROW);
            if (idx >= 0 && idx < games.size()) { playClick(); selected = idx; }
            return true;
        }
        // Relies on selected having been clamped by the last render.
        Games.Game g = games.get(selected);
        float cx = x + SIDEBAR + 8, cw = w - SIDEBAR - 18;
        if (g.lobby != null && hovered(mx, my, cx + cw - 58, listTop(), 58, 16)) {
            playClick(); module.lobby(g.lobby); close(); return true;
        }
        for (int m = 0; m < g.modes.size(); m++) {
            float[] r = modeRect(m);
            if (hovered(mx, my, r[0], r[1], r[2], r[3])) { playClick(); module.play(g.modes.get(m).id); close(); return true; }
        }

        float fy = y + h - FOOTER + 9;
        String requeue = module.getRequeueMode();
        // Rebuilds the label and width exactly as render does so the hit box matches the drawn
        // button.
        String rq = requeue == null ? "Requeue" : "Requeue: " + Games.label(requeue);
        float rqw = Math.min(w - 120, Fonts.semibold(8f).getWidth(rq) + 44);
        if (requeue != null && hovered(mx, my, x + 12, fy, rqw, 22)) { playClick(); module.requeue(); close(); return true; }
        // Passing null to lobby is how the main lobby is requested, as distinct from a game's own
        // lobby.
        if (hovered(mx, my, x + w - 12 - 92, fy, 92, 22)) { playClick(); module.lobby(null); close(); return true; }
        return false;
    }

    @Override
    public void mouseScrolled(int mx, int my, double amount) {
        // Each notch scrolls two game rows.
        sidebarScroll -= (float) Math.signum(amount) * GAME_ROW * 2;
    }
}
