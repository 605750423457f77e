/*
 * Draws a centred panel with a rotating player preview, a tab row holding one button per cosmetic
 * type plus Emotes, and a scrollable card grid or emote list below it, and turns left clicks into
 * CosmeticManager or EmoteManager calls. Every rectangle comes from small helpers recomputed from
 * the current width, height, tab and scroll, so render and mouseClicked hit-test the same places.
 * render clamps scroll for the current tab before drawing, mouseScrolled only moves it, and notice
 * holds the message for a refused click until the tab changes or a later click clears it.
 */
package com.welsaro.g;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Cosmetics screen: the live player on the left; on the right one tab per cosmetic type, whose
 * cards equip and unequip, and an Emotes tab that puts owned emotes on the emote wheel.
 */
public class CosmeticsScreen extends Screen {

    /**
     * Layout sizes in GUI pixels: panel width cap, header height, preview column width, tab
     * height, card width and height, gap between cards, emote row height and wheel slot size.
     */
    private static final int MAX_WIDTH = 480, HEADER = 40, PREVIEW = 120, TAB = 20, CARD_W = 76, CARD_H = 64, GAP = 6, ROW = 26, SLOT = 16;
    private static final CosmeticType[] TYPES = CosmeticType.values();
    /** The emotes tab comes after one tab per cosmetic type. */
    private static final int EMOTES = TYPES.length;

    /** Static, so a new CosmeticsScreen opens on the last tab used; emotes() sets it before constructing. */
    private static int tab;

    /**
     * Pixels the content is scrolled down; clamped to the content in drawCards and drawEmotes and
     * reset to 0 on a tab change.
     */
    private float scroll;
    /** Why the last click did nothing, e.g. a cosmetic the server says we don't own. */
    private String notice;

    /** Open the cosmetics screen on the emotes section. */
    public static CosmeticsScreen emotes() {
        tab = EMOTES;
        return new CosmeticsScreen();
    }

    private static CosmeticManager cosmetics() { return Client.INSTANCE.getCosmeticManager(); }
    private static EmoteManager emoteManager() { return Client.INSTANCE.getEmoteManager(); }

    /**
     * The panel is at most 480 wide with 10 px margins at the sides; its height caps at 300 with
     * 12 px margins.
     */
    private float pw() { return Math.min(MAX_WIDTH, width - 20); }
    private float ph() { return Math.min(300, height - 24); }
    private float px() { return (width - pw()) / 2f; }
    private float py() { return (height - ph()) / 2f; }
    /**
     * The content column starts after the preview and a 20 px gutter; cw leaves 10 px of right
     * padding, so a 480 panel gives 330.
     */
    private float cx() { return px() + PREVIEW + 20; }
    private float cw() { return pw() - PREVIEW - 30; }
    /**
     * Splits cw across EMOTES + 1 tabs with 4 px gaps: with cw 330 and three types that is (330 -
     * 12) / 4 = 79.5 each.
     */
    private float tabW() { return (cw() - 4 * EMOTES) / (EMOTES + 1); }
    /**
     * The grid starts under the header, the tab row and 8 px of spacing.
     */
    private float gridTop() { return py() + HEADER + TAB + 8; }
    /** Leaves 24 px under the grid for the notice. */
    private float gridH() { return ph() - HEADER - TAB - 32; }
    /**
     * As many 76 px cards with 6 px gaps as fit, at least one: cw 330 gives (330 + 6) / 82 = 4.
     */
    private int columns() { return Math.max(1, (int) ((cw() + GAP) / (CARD_W + GAP))); }
    private float cardX(int i) { return cx() + (i % columns()) * (CARD_W + GAP); }
    /**
     * Row-major placement; scroll shifts every card up, so cardY can fall outside the grid band,
     * where the scissor clips it.
     */
    private float cardY(int i) { return gridTop() + (i / columns()) * (CARD_H + GAP) - scroll; }
    /** Wheel slot k of an emote row: eight buttons ending at the right edge. */
    private float slotX(int k) { return cx() + cw() - 8 * (SLOT + 2) + 2 + k * (SLOT + 2); }
    /**
     * The 40 px Play button ends 6 px left of slot 0.
     */
    private float playX() { return slotX(0) - 46; }
    /**
     * Half-open band: the top edge counts as inside, the bottom edge does not.
     */
    private boolean inGrid(int my) { return my >= gridTop() && my < gridTop() + gridH(); }

    /** The local loadout, or null without a session. */
    private static PlayerCosmetics self() {
        UUID id = PlayerIds.self();
        // getOrCreate rather than get, so a signed-in player always has a loadout to check.
        return id == null ? null : cosmetics().getOrCreate(id);
    }

    /** Owned emotes first, then the ones still locked. */
    private static List<Emote> emoteList() {
        EmoteManager manager = emoteManager();
        // The locked emotes are added to the list this returns, so it must accept add.
        List<Emote> list = manager.getOwnedEmotes();
        // Locked emotes keep getEmotes order; the list is rebuilt the same way on every render and
        // click, so row i means the same emote in both.
        for (Emote emote : manager.getEmotes()) if (!manager.isOwned(emote)) list.add(emote);
        return list;
    }

    @Override
    public void render(int mx, int my, float pt) {
        // A dim overlay over the game in a world, the menu background otherwise.
        if (inWorld()) Draw.drawRect(0, 0, width, height, 0x90000000);
        else Draw.drawMenuBackground(width, height);
        float x = px(), y = py(), w = pw(), h = ph();
        Widgets.drawPanel(x, y, w, h);
        Widgets.drawTitle(tab == EMOTES ? "Emotes" : "Cosmetics", tab == EMOTES ? '\uEC82' : '\uEE9A', x + 12, y + 10);
        Widgets.drawClose("cosmetics-close", x + w - 30, y + 11, mx, my);

        SocialManager social = Client.INSTANCE.getSocialManager();
        // Locale.ROOT gives comma grouping whatever the user's locale: 12345 shows as 12,345.
        String coins = String.format(Locale.ROOT, "%,d %s", social.getCoins(), social.getCoinsName());
        SmoothFont coinFont = Fonts.semibold(7.5f);
        // The pill is the text width plus 7 px on each side, right-aligned 38 px in from the panel
        // edge to clear the close button.
        float coinW = coinFont.getWidth(coins) + 14;
        Draw.drawRoundedRect(x + w - 38 - coinW, y + 13, coinW, 14, 7, Colors.withAlpha(0xFFFFC857, 40));
        coinFont.drawCentered(coins, x + w - 38 - coinW / 2, y + 20 - coinFont.getHeight() / 2f + 0.5f, 0xFFFFC857);

        drawPreview(x + 10, y + HEADER, PREVIEW, h - HEADER - 10);

        // Inclusive bound: EMOTES + 1 tabs, the last being Emotes.
        for (int i = 0; i <= EMOTES; i++) {
            float tx = cx() + i * (tabW() + 4);
            ButtonRenderer.Style style = i == tab ? ButtonRenderer.Style.ACCENT : ButtonRenderer.Style.DEFAULT;
            boolean hovered = Draw.isHovered(mx, my, tx, y + HEADER, tabW(), TAB);
            ButtonRenderer.drawBackground("cosmetics-tab-" + i, tx, y + HEADER, tabW(), TAB, style, hovered, true);
            ButtonRenderer.drawLabel("cosmetics-tab-" + i, i == EMOTES ? "Emotes" : TYPES[i].getDisplayName(), (char) 0,
                    tx, y + HEADER, tabW(), TAB, style, true);
        }

        // The scissor clips cards and rows scrolled past the grid band.
        Draw.scissor(cx(), gridTop(), cw(), gridH());
        // With the mouse outside the band, my = -1 is passed so that clipped content shows no
        // hover.
        if (tab == EMOTES) drawEmotes(mx, inGrid(my) ? my : -1);
        else drawCards(mx, inGrid(my) ? my : -1);
        Draw.endScissor();

        if (notice != null) {
            SmoothFont font = Fonts.medium(7.5f);
            // The notice is trimmed to the content width and drawn in the bottom strip that gridH
            // reserves.
            font.drawCentered(font.trim(notice, cw()), cx() + cw() / 2, y + h - 19, 0xFFE5484D);
        }
        super.render(mx, my, pt);
    }

    /** In a world the live model is drawn, wearing the loadout and playing any emote being previewed. */
    private void drawPreview(float x, float y, float w, float h) {
        Draw.drawRoundedRect(x, y, w, h, 6, 0x60000000);
        if (inWorld()) {
            // One full turn every 12 seconds, from wall-clock time.
            float yaw = System.currentTimeMillis() % 12000L / 12000f * 360f;
            // The model scale follows the smaller of the height-based and width-based sizes.
            Draw.drawPlayer(x + w / 2, y + h - 24, Math.min((h - 40) / 2.2f, w * 0.6f), yaw, 0);
        } else {
            Fonts.icons(22).drawIcon('\uEE9A', x + w / 2, y + h / 2 - 10, 0x40FFFFFF);
            Fonts.regular(6.5f).drawCentered("Join a world to preview", x + w / 2, y + h / 2 + 6, 0xFF6E6C80);
        }
    }

    private void drawCards(int mx, int my) {
        CosmeticManager manager = cosmetics();
        List<Cosmetic> items = manager.getRegistry().getByType(TYPES[tab]);
        PlayerCosmetics self = self();
        // Ceiling division: 9 items in 4 columns make 3 rows.
        int rows = (items.size() + columns() - 1) / columns();
        // Clamps to between 0 and the content height minus the visible height: 4 rows give 4 * 70
        // - 6 = 274, and with gridH 208 scroll stays within 0..66.
        scroll = Math.max(0, Math.min(Math.max(0, rows * (CARD_H + GAP) - GAP - gridH()), scroll));
        if (items.isEmpty())
            Fonts.medium(8.5f).drawCentered("No " + TYPES[tab].getDisplayName().toLowerCase(Locale.ROOT) + " in the catalogue yet.",
                    cx() + cw() / 2, gridTop() + 20, 0xFF6E6C80);

        for (int i = 0; i < items.size(); i++) {
            Cosmetic cosmetic = items.get(i);
            float x = cardX(i), y = cardY(i);
            // worn needs a session; owned comes from the manager alone.
            boolean owned = manager.isOwned(cosmetic), worn = self != null && self.isEquipped(cosmetic);
            float hover = ButtonRenderer.hover("cosmetic-" + cosmetic.getId(), Draw.isHovered(mx, my, x, y, CARD_W, CARD_H));
            Draw.drawRoundedRect(x, y, CARD_W, CARD_H, 6, Colors.interpolate(0xCC17161F, 0xE0221F2E, hover));
            Draw.drawRoundedOutline(x, y, CARD_W, CARD_H, 6, worn ? 1.5f : 1f, worn ? 0xFF7C5CFF : 0x1CFFFFFF);
            // Locked cosmetics show their colour at reduced alpha.
            int color = owned ? cosmetic.getPreviewColor() : Colors.withAlpha(cosmetic.getPreviewColor(), 80);
            Draw.drawCircle(x + CARD_W / 2f, y + 20, 13, Colors.withAlpha(color, 50));
            Fonts.icons(12).drawIcon(cosmetic.getType().getIcon(), x + CARD_W / 2f, y + 20, color);
            SmoothFont font = Fonts.semibold(7.5f);
            font.drawCentered(font.trim(cosmetic.getName(), CARD_W - 8), x + CARD_W / 2f, y + 38, 0xFFFFFFFF);
            Fonts.regular(6.5f).drawCentered(worn ? "Equipped" : owned ? "Click to wear" : "Locked", x + CARD_W / 2f, y + 50,
                    worn ? 0xFF9F8CFF : owned ? 0xFF6E6C80 : 0xFFE5484D);
        }
    }

    private void drawEmotes(int mx, int my) {
        EmoteManager manager = emoteManager();
        List<Emote> list = emoteList();
        // The same clamp for rows: 10 emotes take 260 px, so with gridH 208 scroll stays within
        // 0..52.
        scroll = Math.max(0, Math.min(Math.max(0, list.size() * ROW - gridH()), scroll));
        if (list.isEmpty())
            Fonts.medium(8.5f).drawCentered("No emotes in the catalogue yet.", cx() + cw() / 2, gridTop() + 20, 0xFF6E6C80);

        UUID self = PlayerIds.self();
        // One flag for every row: while the player emotes, every Play button reads Stop.
        boolean emoting = self != null && manager.isEmoting(self);
        for (int i = 0; i < list.size(); i++) {
            Emote emote = list.get(i);
            float x = cx(), y = gridTop() + i * ROW - scroll;
            // When not authenticated, usable treats every emote as usable, so such rows show Play
            // but no wheel slots, which need real ownership.
            boolean owned = usable(manager, emote);
            int slot = manager.slotOf(emote);
            Draw.drawRoundedRect(x, y, cw(), ROW - 4, 6, 0xCC17161F);
            SmoothFont font = Fonts.semibold(8f);
            font.drawString(font.trim(emote.getName(), playX() - x - 10), x + 6, y + 2, owned ? 0xFFFFFFFF : 0xFF6E6C80);
            Fonts.regular(6.5f).drawString(!owned ? "Locked" : slot >= 0 ? "Wheel slot " + (slot + 1) : "Not on the wheel",
                    x + 6, y + 13, !owned ? 0xFFE5484D : 0xFF6E6C80);
            // Locked rows get no buttons.
            if (!owned) continue;

            // Previewing plays it on the live model, which only exists in a world.
            boolean canPlay = inWorld();
            boolean playHovered = Draw.isHovered(mx, my, playX(), y + 3, 40, SLOT);
            ButtonRenderer.drawBackground("emote-play-" + emote.getId(), playX(), y + 3, 40, SLOT, ButtonRenderer.Style.DEFAULT,
                    playHovered, canPlay);
            ButtonRenderer.drawLabel("emote-play-" + emote.getId(), emoting ? "Stop" : "Play", (char) 0, playX(), y + 3, 40, SLOT,
                    ButtonRenderer.Style.DEFAULT, canPlay);
            // Wheel slots as EmoteManager.getSlot: owned emotes only.
            if (!manager.isOwned(emote)) continue;
            for (int k = 0; k < EmoteManager.WHEEL_SLOTS; k++) {
                // The hover key joins the emote id and the slot index, so each button animates on
                // its own.
                float hover = ButtonRenderer.hover("emote-slot-" + emote.getId() + k, Draw.isHovered(mx, my, slotX(k), y + 3, SLOT, SLOT));
                Draw.drawRoundedRect(slotX(k), y + 3, SLOT, SLOT, 4, slot == k ? 0xFF7C5CFF : Colors.interpolate(0xFF1C1A26, 0xFF2A2638, hover));
                // A slot already holding another emote is outlined.
                if (slot != k && manager.getSlot(k) != null) Draw.drawRoundedOutline(slotX(k), y + 3, SLOT, SLOT, 4, 1, 0x40FFFFFF);
                Fonts.medium(6.5f).drawCentered(String.valueOf(k + 1), slotX(k) + SLOT / 2f,
                        y + 3 + SLOT / 2f - Fonts.medium(6.5f).getHeight() / 2f + 0.5f, slot == k ? 0xFFFFFFFF : 0xFFB4B2C2);
            }
        }
    }

    @Override
    public boolean mouseClicked(int mx, int my, int button) {
        // A click the base screen handled, or any button other than left, returns true here
        // without further handling.
        if (super.mouseClicked(mx, my, button) || button != 0) return true;
        float x = px(), y = py();
        if (Widgets.isCloseHovered(x + pw() - 30, y + 11, mx, my)) { playClick(); close(); return true; }
        for (int i = 0; i <= EMOTES; i++)
            if (Draw.isHovered(mx, my, cx() + i * (tabW() + 4), y + HEADER, tabW(), TAB)) {
                playClick();
                // Switching tabs resets scroll and clears any notice.
                tab = i;
                scroll = 0;
                notice = null;
                return true;
            }
        // Clicks outside the grid band never reach cards scrolled out of view.
        if (!inGrid(my)) return false;

        if (tab != EMOTES) {
            CosmeticManager manager = cosmetics();
            List<Cosmetic> items = manager.getRegistry().getByType(TYPES[tab]);
            // The same list order and card rectangles as drawCards, so a click lands on the card
            // drawn under it.
            for (int i = 0; i < items.size(); i++)
                if (Draw.isHovered(mx, my, cardX(i), cardY(i), CARD_W, CARD_H)) {
                    playClick();
                    Cosmetic cosmetic = items.get(i);
                    // toggle refuses what the server says we don't own; say so instead of doing nothing.
                    manager.toggle(cosmetic);
                    // A click on an owned cosmetic clears any earlier notice.
                    notice = manager.isOwned(cosmetic) ? null : "You don't own " + cosmetic.getName() + " yet.";
                    return true;
                }
            return false;
        }

        EmoteManager manager = emoteManager();
        List<Emote> list = emoteList();
        for (int i = 0; i < list.size(); i++) {
            Emote emote = list.get(i);
            // ry is the button top, matching y + 3 in drawEmotes.
            float ry = gridTop() + i * ROW - scroll + 3;
            // Rows without buttons let the click fall through to the next row.
            if (!usable(manager, emote)) continue;
            // The loop condition repeats the real ownership check, so emotes usable only while
            // signed out get no slot clicks.
            for (int k = 0; k < EmoteManager.WHEEL_SLOTS && manager.isOwned(emote); k++)
                if (Draw.isHovered(mx, my, slotX(k), ry, SLOT, SLOT)) {
                    playClick();
                    // Clicking the emote's own slot takes it off the wheel.
                    manager.setSlot(k, manager.slotOf(emote) == k ? null : emote);
                    return true;
                }
            // Play acts only in a world, matching the button drawn disabled outside one.
            if (inWorld() && Draw.isHovered(mx, my, playX(), ry, 40, SLOT)) {
                playClick();
                UUID self = PlayerIds.self();
                // Any running emote is stopped, even if it is not this row's emote.
                if (self != null && manager.isEmoting(self)) manager.stopLocal();
                else manager.playLocal(emote);
                return true;
            }
        }
        return false;
    }

    /** As EmoteManager.playLocal: ownership is checked only while signed in. */
    private static boolean usable(EmoteManager manager, Emote emote) {
        return manager.isOwned(emote) || !Client.INSTANCE.getSocketManager().isAuthenticated();
    }

    @Override
    public void mouseScrolled(int mx, int my, double amount) { scroll -= (float) Math.signum(amount) * 30; }
}
