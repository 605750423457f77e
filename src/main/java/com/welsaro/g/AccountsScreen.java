/*
 * Shows a centered panel with a scrollable, clipped list of the account manager's accounts, an
 * optional error line and an "Add Microsoft account" button at the bottom. Render and mouseClicked
 * both get the panel geometry from the same helper methods, which recompute it each time from the
 * account count and error state, so drawing and hit-testing stay aligned. Clicking an inactive row
 * asks the manager to switch to it. Clicking the trash icon of an inactive Microsoft row removes
 * that account. Both paths call init again to reload the list.
 */
package com.welsaro.g;

import java.util.List;

/** Lists saved accounts; clicking a row switches to it, the trash icon removes a Microsoft account. */
public class AccountsScreen extends Screen {

    private static final int WIDTH = 300;
    private static final int ROW = 36;

    /**
     * Snapshot of the manager's list taken in init; it is refreshed by calling init again after a
     * removal or from the switch callback.
     */
    private List<Account> accounts;
    private String error;
    /**
     * Pixel offset of the list. mouseScrolled may push it out of range, and render clamps it back
     * before drawing.
     */
    private float scroll;

    @Override
    public void init() {
        accounts = Client.INSTANCE.getAccountManager().getAccounts();
    }

    private int panelHeight() {
        // Reserves at least one row so the empty-state message fits, adds 14 px for the error
        // line, and caps the result at 40 px less than the screen height. Example: three accounts
        // and no error give 96 + 3 * 36 = 204.
        return Math.min(height - 40, 96 + Math.max(1, accounts.size()) * ROW + (error != null ? 14 : 0));
    }

    private float panelX() { return (width - WIDTH) / 2f; }
    private float panelY() { return (height - panelHeight()) / 2f; }
    private float listTop() { return panelY() + 40; }
    /**
     * Takes off the 40 px header and the 46 px button area. With three accounts and no error this
     * is 204 - 86 = 118, enough for all 108 px of rows.
     */
    private float listHeight() { return panelHeight() - 40 - 46 - (error != null ? 14 : 0); }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        Draw.drawMenuBackground(width, height);
        AccountManager manager = Client.INSTANCE.getAccountManager();

        float x = panelX(), y = panelY(), h = panelHeight();
        Widgets.drawPanel(x, y, WIDTH, h);
        Widgets.drawTitle("Accounts", '\uebf2', x + 12, y + 10);
        Widgets.drawClose("accounts-close", x + WIDTH - 12 - 18, y + 11, mouseX, mouseY);

        // Because of this clamp, a list shorter than its area (108 < 118) always ends up with
        // scroll 0.
        float maxScroll = Math.max(0, accounts.size() * ROW - listHeight());
        scroll = Math.max(0, Math.min(maxScroll, scroll));

        // Scrolled rows are drawn at offsets outside the visible band, so the scissor clips them
        // to the list area.
        Draw.scissor(x, listTop(), WIDTH, listHeight());
        if (accounts.isEmpty()) {
            Fonts.medium(8.5f).drawCentered("No accounts yet - add one below.", x + WIDTH / 2f, listTop() + 12, 0xFF6E6C80);
        }
        for (int i = 0; i < accounts.size(); i++) {
            drawRow(accounts.get(i), manager, x + 10, listTop() + i * ROW - scroll, WIDTH - 20, mouseX, mouseY);
        }
        Draw.endScissor();

        if (error != null) {
            Fonts.medium(7.5f).drawCentered(Fonts.medium(7.5f).trim(error, WIDTH - 20),
                    x + WIDTH / 2f, y + h - 56, 0xFFE5484D);
        }

        float buttonY = y + h - 36;
        float buttonX = x + 12, buttonWidth = WIDTH - 24;
        boolean addHovered = Draw.isHovered(mouseX, mouseY, buttonX, buttonY, buttonWidth, 24);
        ButtonRenderer.drawBackground("add-account", buttonX, buttonY, buttonWidth, 24, ButtonRenderer.Style.ACCENT, addHovered, true);
        ButtonRenderer.drawLabel("add-account", "Add Microsoft account", '\ueb4b', buttonX, buttonY, buttonWidth, 24, ButtonRenderer.Style.ACCENT, true);

        super.render(mouseX, mouseY, partialTicks);
    }

    private void drawRow(Account account, AccountManager manager, float x, float y, float width, int mouseX, int mouseY) {
        boolean active = manager.isActive(account);
        // The extra band check stops rows scrolled out of the clipped area from reacting to the
        // cursor.
        boolean hovered = Draw.isHovered(mouseX, mouseY, x, y, width, ROW - 4)
                && mouseY >= listTop() && mouseY < listTop() + listHeight();

        float hoverProgress = ButtonRenderer.hover(account.getUuid(), hovered && !active);
        Draw.drawRoundedRect(x, y, width, ROW - 4, 6, Colors.interpolate(0xCC17161F, 0xE0221F2E, hoverProgress));
        if (active) {
            Draw.drawRoundedOutline(x, y, width, ROW - 4, 6, 1.5f, 0xFF7C5CFF);
        }

        Draw.drawHead(account.getUuid(), x + 6, y + 5, 22);
        Fonts.semibold(9f).drawString(account.getName(), x + 34, y + 4, 0xFFFFFFFF);
        String meta = account.getSource() == Account.Source.LAUNCHER ? "From launcher" : "Microsoft";
        // A row is marked lost only when its login has expired and cannot be refreshed; such rows
        // get the amber label.
        boolean lost = account.isExpired() && !account.canRefresh();
        Fonts.regular(7f).drawString(lost ? meta + " - login expired" : meta, x + 34, y + 17,
                lost ? 0xFFFFC857 : 0xFF6E6C80);

        float right = x + width - 8;
        if (manager.isSwitching() && hovered) {
            Fonts.medium(7.5f).drawVCentered("Switching...", right - 50, y + 16, 0xFFB4B2C2);
        } else if (active) {
            float badge = Fonts.semibold(6.5f).getWidth("ACTIVE") + 10;
            Draw.drawRoundedRect(right - badge, y + 10, badge, 12, 6, Colors.withAlpha(0xFF7C5CFF, 70));
            Fonts.semibold(6.5f).drawCentered("ACTIVE", right - badge / 2f,
                    y + 16 - Fonts.semibold(6.5f).getHeight() / 2f + 0.5f, 0xFF9F8CFF);
        } else if (account.getSource() == Account.Source.MICROSOFT) {
            // Drawn at right - 18, the same square that mouseClicked tests with x + 10 + WIDTH -
            // 20 - 8 - 18.
            Widgets.drawIconButton("remove-" + account.getUuid(), '\ueb41', right - 18, y + 7, 18,
                    0xFFE5484D, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // Only the left button is handled; clicks with other buttons are left unconsumed.
        if (button != 0) return false;
        float x = panelX(), y = panelY(), h = panelHeight();
        if (Widgets.isCloseHovered(x + WIDTH - 12 - 18, y + 11, mouseX, mouseY)) { playClick(); close(); return true; }
        if (Draw.isHovered(mouseX, mouseY, x + 12, y + h - 36, WIDTH - 24, 24)) {
            playClick();
            open(new AddAccountScreen());
            return true;
        }
        // Clicks outside the list band fall through, so a partly clipped row cannot be hit by its
        // hidden part.
        if (mouseY < listTop() || mouseY >= listTop() + listHeight()) return false;

        AccountManager manager = Client.INSTANCE.getAccountManager();
        for (int i = 0; i < accounts.size(); i++) {
            Account account = accounts.get(i);
            float rowY = listTop() + i * ROW - scroll;
            if (!Draw.isHovered(mouseX, mouseY, x + 10, rowY, WIDTH - 20, ROW - 4)) continue;

            // Trash icon on an inactive Microsoft account removes it
            if (account.getSource() == Account.Source.MICROSOFT && !manager.isActive(account)
                    && Draw.isHovered(mouseX, mouseY, x + 10 + WIDTH - 20 - 8 - 18, rowY + 7, 18, 18)) {
                manager.remove(account);
                // Re-reads the list so the removed row disappears and the row indexes match the
                // manager again.
                init();
                return true;
            }
            if (!manager.isActive(account)) {
                // Clears the previous error. The callback stores whatever error it is given and
                // reloads the list.
                error = null;
                manager.switchTo(account, err -> { error = err; init(); });
            }
            // A click on the active row is consumed without doing anything.
            return true;
        }
        return false;
    }

    @Override
    public void mouseScrolled(int mouseX, int mouseY, double direction) {
        // Each notch moves the list by one full row (36 px); a positive direction scrolls back
        // toward the top.
        scroll -= (float) Math.signum(direction) * ROW;
    }
}
