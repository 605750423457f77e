/*
 * Renders a centred, scrollable list of suggested servers from ServerList. Clicks can close the
 * screen, refresh the list, open the vanilla multiplayer screen or connect to the clicked server.
 * Every layout helper recomputes from the current width, height and server count, so render and
 * mouseClicked derive the same rectangles without storing them. The scroll offset is the only kept
 * state. Join buttons are drawn disabled and ignore clicks while inWorld() is true.
 */
package com.welsaro.g;

import java.util.List;
import java.util.Locale;

/** Server discovery screen: a themed panel with one row per suggested server. */
public class DiscoveryScreen extends Screen {

    /**
     * Pixel layout: ROW is the vertical step per server, and each card is ROW - 6 tall, leaving a
     * 6px gap. HEADER and FOOTER are reserved above and below the list, ICON is the square icon
     * size and JOIN_WIDTH the join button width.
     */
    private static final int MAX_WIDTH = 400, ROW = 50, HEADER = 42, FOOTER = 40, ICON = 34, JOIN_WIDTH = 54;

    /**
     * List offset in pixels; mouseScrolled can push it out of range, and only render clamps it
     * back.
     */
    private float scroll;

    @Override
    public void init() { ServerList.get(); }

    /**
     * Panel width is capped at 400 but keeps a 10px margin on each side on narrow windows.
     */
    private float pw() { return Math.min(MAX_WIDTH, width - 20); }
    /**
     * Panel height holds all rows but always leaves room for at least two, so the empty message
     * fits, and is capped at height - 24. Example: 5 servers give 42 + 40 + 250 + 6 = 338.
     */
    private float ph() { return Math.min(height - 24, HEADER + FOOTER + Math.max(2, ServerList.get().size()) * ROW + 6); }
    private float px() { return (width - pw()) / 2f; }
    private float py() { return (height - ph()) / 2f; }
    private float listTop() { return py() + HEADER; }
    private float listH() { return ph() - HEADER - FOOTER; }

    @Override
    public void render(int mx, int my, float pt) {
        Draw.drawMenuBackground(width, height);
        List<ServerInfo> servers = ServerList.get();

        float x = px(), y = py(), w = pw(), h = ph();
        Widgets.drawPanel(x, y, w, h);
        Widgets.drawTitle("Discover Servers", '\ueb54', x + 12, y + 10);
        Widgets.drawClose("discovery-close", x + w - 12 - 18, y + 11, mx, my);
        Widgets.drawIconButton("discovery-refresh", '\ueb13', x + w - 16 - 36, y + 11, 18, 0xFF7C5CFF, mx, my);

        // Clamps scroll to the range 0 to (content height - visible height). Example: 10 servers
        // (500px) in a 254px list allow at most 246. When everything fits, the upper bound is 0.
        scroll = Math.max(0, Math.min(Math.max(0, servers.size() * ROW - listH()), scroll));
        // Clips rows that are partly scrolled under the header or footer.
        Draw.scissor(x, listTop(), w, listH());
        // The message depends on state: loading takes precedence over failure, and failure over a
        // plain empty list.
        if (servers.isEmpty()) {
            String empty = ServerList.isLoading() ? "Loading servers..."
                    : ServerList.hasFailed() ? "Couldn't reach Welsaro - try again in a moment." : "No suggested servers yet.";
            Fonts.medium(8.5f).drawCentered(empty, x + w / 2, listTop() + 18, 0xFF6E6C80);
        }
        for (int i = 0; i < servers.size(); i++) {
            float ry = listTop() + i * ROW - scroll;
            // Rows lying wholly above or below the visible band are skipped rather than drawn
            // clipped.
            if (ry + ROW < listTop() || ry > listTop() + listH()) continue;
            drawRow(servers.get(i), x + 10, ry, w - 20, mx, my);
        }
        Draw.endScissor();

        float bw = 120, bx = x + (w - bw) / 2, by = y + h - FOOTER + 9;
        boolean hovered = Draw.isHovered(mx, my, bx, by, bw, 22);
        ButtonRenderer.drawBackground("discovery-my-servers", bx, by, bw, 22, ButtonRenderer.Style.DEFAULT, hovered, true);
        ButtonRenderer.drawLabel("discovery-my-servers", "My Servers", '\ueb1f', bx, by, bw, 22, ButtonRenderer.Style.DEFAULT, true);
        super.render(mx, my, pt);
    }

    /**
     * Hover on rows and join buttons also requires the cursor inside the list band, because
     * clipped parts of a row can still lie under the cursor.
     */
    private boolean rowVisible(int my) { return my >= listTop() && my < listTop() + listH(); }

    private void drawRow(ServerInfo server, float x, float y, float w, int mx, int my) {
        float h = ROW - 6;
        boolean hovered = Draw.isHovered(mx, my, x, y, w, h) && rowVisible(my);
        Draw.drawRoundedRect(x, y, w, h, 6, Colors.interpolate(0xCC17161F, 0xE0221F2E, ButtonRenderer.hover("server-" + server.id, hovered)));

        // The server colour is taken as RGB with full alpha forced on; a negative value falls back
        // to the default violet.
        int accent = server.color >= 0 ? 0xFF000000 | server.color : 0xFF7C5CFF;
        if (server.featured) Draw.drawRoundedOutline(x, y, w, h, 6, 1.2f, Colors.withAlpha(accent, 150));

        float ix = x + 5, iy = y + (h - ICON) / 2;
        // When no texture is returned, a gradient tile with the name's first letter is drawn
        // instead, which requires a non-empty name.
        Texture textureIcon = Textures.get(server.iconUrl);
        if (textureIcon != null) Draw.drawTexture(textureIcon, ix, iy, ICON, ICON);
        else {
            Draw.drawRoundedGradient(ix, iy, ICON, ICON, 6, accent, Colors.shade(accent, 0.6f));
            Fonts.bold(14f).drawCentered(server.name.substring(0, 1).toUpperCase(Locale.ROOT),
                    ix + ICON / 2f, iy + ICON / 2f - Fonts.bold(14f).getHeight() / 2f + 0.5f, 0xFFFFFFFF);
        }

        // maxWidth is the room for the chips: from the text column to the right edge, less the
        // join button and 72px kept for the player stats.
        float cx = ix + ICON + 8, rightX = x + w - 8, maxWidth = rightX - JOIN_WIDTH - 72 - cx;
        SmoothFont nameFont = Fonts.semibold(9.5f);
        nameFont.drawString(server.name, cx, y + 4, 0xFFFFFFFF);
        float chipX = cx + nameFont.getWidth(server.name) + 6;
        if (server.featured) chipX = drawChip("FEATURED", chipX, y + 5, accent) + 3;
        for (String tag : server.tags) {
            // Tags stop at the first one that would pass maxWidth, and later, shorter tags are not
            // tried. The FEATURED chip is drawn without this check.
            if (chipX + Fonts.semibold(6f).getWidth(tag) + 10 > cx + maxWidth) break;
            chipX = drawChip(tag.toUpperCase(Locale.ROOT), chipX, y + 5, 0xFF6E6C80) + 3;
        }
        SmoothFont motdFont = Fonts.regular(7.5f);
        // An empty MOTD shows the description as a single line in a lighter grey. Otherwise at
        // most the first two MOTD lines are drawn, each trimmed to maxWidth + 60.
        String[] motdLines = server.motd.isEmpty() ? new String[]{ server.description } : server.motd.split("\n");
        for (int i = 0; i < Math.min(2, motdLines.length); i++)
            motdFont.drawString(motdFont.trim(motdLines[i], maxWidth + 60), cx, y + 17 + i * 10,
                    server.motd.isEmpty() ? 0xFFB4B2C2 : 0xFFAAAAAA);

        float jx = rightX - JOIN_WIDTH, jy = y + (h - 20) / 2;
        boolean joinHovered = Draw.isHovered(mx, my, jx, jy, JOIN_WIDTH, 20) && rowVisible(my);
        boolean enabled = !inWorld();
        ButtonRenderer.drawBackground("join-" + server.id, jx, jy, JOIN_WIDTH, 20, ButtonRenderer.Style.ACCENT, joinHovered, enabled);
        ButtonRenderer.drawLabel("join-" + server.id, "Join", '\ued46', jx, jy, JOIN_WIDTH, 20, ButtonRenderer.Style.ACCENT, enabled);

        float statsRight = jx - 8;
        SmoothFont statsFont = Fonts.semibold(8f);
        // The count uses grouping separators, e.g. 12345 becomes "12,345". A negative count while
        // online shows "Online".
        String status = server.online ? (server.players >= 0 ? String.format(Locale.ROOT, "%,d", server.players) : "Online") : "Offline";
        float statusW = statsFont.getWidth(status);
        statsFont.drawString(status, statsRight - statusW, y + 12, server.online ? 0xFFFFFFFF : 0xFF6E6C80);
        Draw.drawCircle(statsRight - statusW - 6, y + 12 + statsFont.getHeight() / 2f, 2.5f, server.online ? 0xFF3DDC84 : 0xFFE5484D);
        // The "playing" caption appears only when a count is known; otherwise an empty string is
        // drawn at zero width.
        String sub = server.online && server.players >= 0 ? "playing" : "";
        Fonts.regular(6.5f).drawString(sub, statsRight - Fonts.regular(6.5f).getWidth(sub), y + 23, 0xFF6E6C80);
    }

    /** Draws a tiny pill; returns the x after it. */
    private static float drawChip(String text, float x, float y, int color) {
        SmoothFont font = Fonts.semibold(6f);
        // The pill is the text plus 4px padding on each side, 10px tall with a 5px radius, so its
        // ends are full semicircles.
        float width = font.getWidth(text) + 8;
        Draw.drawRoundedRect(x, y, width, 10, 5, Colors.withAlpha(color, 55));
        // The text uses the chip colour blended 45% toward white, over a faint fill of the same
        // colour.
        font.drawString(text, x + 4, y + 5 - font.getHeight() / 2f + 0.5f, Colors.interpolate(color, 0xFFFFFFFF, 0.45f));
        return x + width;
    }

    @Override
    public boolean mouseClicked(int mx, int my, int button) {
        // Clicks the base Screen consumes, and any non-left button, report handled here.
        if (super.mouseClicked(mx, my, button) || button != 0) return true;
        float x = px(), y = py(), w = pw(), h = ph();
        // These hit boxes repeat the coordinates used in render and must change together with
        // them.
        if (Widgets.isCloseHovered(x + w - 12 - 18, y + 11, mx, my)) { playClick(); close(); return true; }
        if (Draw.isHovered(mx, my, x + w - 16 - 36, y + 11, 18, 18)) { playClick(); ServerList.refresh(); return true; }
        if (Draw.isHovered(mx, my, x + (w - 120) / 2, y + h - FOOTER + 9, 120, 22)) {
            playClick();
            Client.platform().openVanilla(Platform.VanillaScreen.MULTIPLAYER, this);
            return true;
        }
        // Join clicks only count inside the list band and only when not in a world, matching how
        // the buttons are drawn.
        if (!rowVisible(my) || inWorld()) return false;
        List<ServerInfo> servers = ServerList.get();
        // Repeats drawRow's right edge: row x + 10, width w - 20, less 8.
        float rightX = x + 10 + w - 20 - 8;
        for (int i = 0; i < servers.size(); i++)
            if (Draw.isHovered(mx, my, rightX - JOIN_WIDTH, listTop() + i * ROW - scroll + 12, JOIN_WIDTH, 20)) {
                playClick();
                ServerInfo server = servers.get(i);
                Client.platform().connectToServer(server.name, server.address, this);
                return true;
            }
        return false;
    }

    @Override
    public void mouseScrolled(int mx, int my, double amount) { scroll -= (float) Math.signum(amount) * ROW; }
}
