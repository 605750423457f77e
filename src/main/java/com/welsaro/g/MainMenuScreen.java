/*
 * Builds and draws the main menu: init lays out a column of buttons from the screen size, and
 * render fades and slides that column in. It then paints a top-right toolbar, an account chip to
 * its left and a dismissible news card in the bottom-right corner. mouseClicked hit-tests the same
 * geometry the drawing used. The toolbar is laid out right to left, and that layout is recomputed
 * the same way in drawToolbar, mouseClicked and the tooltip position, so a spacing change must be
 * made in all three. The chip's position is stored while drawing and read back on click, and
 * Escape does not close this menu.
 */
package com.welsaro.g;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The Welsaro main menu: a central column with Singleplayer / Multiplayer /
 * Mods / Options / Cosmetics and a quit button, a top-right toolbar
 * (mods · cosmetics · skins · friends · screenshots · settings · what's new)
 * with an account chip (switch-account shortcut) to its left, and a
 * "what's new" card pinned to the bottom-right corner.
 */
public class MainMenuScreen extends Screen
{
    private static final int BUTTON_WIDTH = 150;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 4;
    /**
     * Side of each square toolbar button in pixels; with the 4-pixel spacing used below, each tool
     * takes 24 pixels of width.
     */
    private static final int TOOLBAR_SIZE = 20;

    // ordinals double as the left-to-right toolbar positions (see drawToolbar);
    // the NEWS entry is only included when "what's new" is enabled
    private enum Tool
    {
        MODS('\uedba', "Mods"),
        COSMETICS('\uee9a', "Cosmetics"),
        SKINS('\uec0a', "Skins"),
        FRIENDS('\uebf2', "Friends"),
        SCREENSHOTS('\ueb0a', "Screenshots"),
        SETTINGS('\ueb20', "Settings"),
        NEWS('\ueafd', "What's new");

        private final char icon;
        private final String label;

        Tool(char icon, String label)
        {
            this.icon = icon;
            this.label = label;
        }
    }

    /**
     * NEWS is declared last, so dropping the final element by length removes exactly that tool and
     * leaves every remaining tool's ordinal equal to its array index.
     */
    private static Tool[] tools()
    {
        // slice instead of filter so the ordinals keep indexing the same array
        return RemoteConfig.isWhatsNewEnabled() ? Tool.values()
                : Arrays.copyOf(Tool.values(), Tool.values().length - 1);
    }

    /**
     * Entrance animation that starts at 0; render pushes it toward 1, and its eased value slides
     * the logo and buttons up from 12 pixels below their resting place.
     */
    private final FadeAnimation intro = new FadeAnimation(0F, 5F);
    private float chipX;
    private float chipWidth;
    /**
     * Starts at 1, so the news card is already in place on the first frame instead of sliding in;
     * drawNews retargets it to 0 when the card is hidden or disabled.
     */
    private final FadeAnimation newsAnimation = new FadeAnimation(1F, 10F);
    /**
     * Flipped by the NEWS tool and cleared by the card's close button; it belongs to the instance,
     * so a new menu instance shows the card again.
     */
    private boolean showNews = true;

    /**
     * Static, so the log line is written once per run even though init runs again on every setup
     * and for every new instance.
     */
    private static boolean shownOnce;

    @Override
    public void init()
    {
        if (!shownOnce)
        {
            shownOnce = true;
            Client.LOGGER.info("Welsaro main menu shown");
        }

        Platform platform = Client.platform();
        int x = this.width / 2 - BUTTON_WIDTH / 2;
        // Buttons start 34 pixels below contentTop, leaving that band for the logo drawn at
        // contentTop.
        int y = contentTop() + 34;
        int step = BUTTON_HEIGHT + BUTTON_GAP;

        this.addWidget(new Button(x, y, BUTTON_WIDTH, BUTTON_HEIGHT, "Singleplayer",
                () -> platform.openVanilla(Platform.VanillaScreen.SINGLEPLAYER, this)).icon('\ueb4d'));
        this.addWidget(new Button(x, y + step, BUTTON_WIDTH, BUTTON_HEIGHT, "Multiplayer",
                () -> open(new DiscoveryScreen())).icon('\uebf2'));
        this.addWidget(new Button(x, y + step * 2, BUTTON_WIDTH, BUTTON_HEIGHT, "Mods",
                () -> open(new ModsMenuScreen())).icon('\ueb10'));
        this.addWidget(new Button(x, y + step * 3, BUTTON_WIDTH, BUTTON_HEIGHT, "Options",
                () -> platform.openVanilla(Platform.VanillaScreen.OPTIONS, this)).icon('\ueb20'));
        // The fifth button gets 2 extra pixels so the accented entry sits slightly apart from the
        // four above it.
        this.addWidget(new Button(x, y + step * 4 + 2, BUTTON_WIDTH, BUTTON_HEIGHT, "Cosmetics",
                () -> open(new CosmeticsScreen())).icon('\uf6d7').style(ButtonRenderer.Style.ACCENT));

        // Anchored to the bottom edge rather than to contentTop, 38 pixels up, which keeps it
        // above the footer text drawn at height - 15.
        this.addWidget(new Button(this.width / 2 - 45, this.height - 38, 90, 16, "Quit Game", platform::quit)
                .icon('\ueb0d').style(ButtonRenderer.Style.DANGER));
    }

    /**
     * Returns the logo's y. The block height is 34 + 4 * 24 + 20 + 6 = 156; it is centred, lifted
     * 10 pixels and never placed above 36, which keeps it clear of the toolbar. At height 240,
     * (240 - 156) / 2 - 10 = 32 is raised to 36; at height 480 the result is 152.
     */
    private int contentTop()
    {
        // centre the column, nudged up to leave room for the logo
        int block = 34 + 4 * (BUTTON_HEIGHT + BUTTON_GAP) + BUTTON_HEIGHT + 6;
        return Math.max(36, (this.height - block) / 2 - 10);
    }

    @Override
    public boolean closeOnEscape()
    {
        // Returning false makes Screen.keyPressed skip its Escape handling, so this menu cannot be
        // dismissed with that key.
        return false;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        this.intro.setTarget(1);
        // The target is set on every frame so the intro always heads to 1; the raw value is eased
        // before it is used as progress.
        float progress = FadeAnimation.easeOutCubic(this.intro.update());

        Draw.drawMenuBackground(this.width, this.height);

        Draw.pushMatrix();
        // Only the logo and the widgets are shifted: they start 12 pixels low and rise to rest as
        // progress reaches 1. The toolbar, news card and footer are drawn after popMatrix and do
        // not move.
        Draw.translate(0, (1 - progress) * 12);

        drawLogo(this.width / 2F, contentTop());
        super.render(mouseX, mouseY, partialTicks);

        Draw.popMatrix();

        drawToolbar(mouseX, mouseY);
        drawNews(mouseX, mouseY);
        drawFooter();
    }

    private void drawLogo(float centerX, float y)
    {
        SmoothFont bold = Fonts.bold(15);
        SmoothFont light = Fonts.regular(15);

        float iconSize = 22;
        float gap = 8;
        // Sums the icon, the gap, both words and the 4 pixels between them, so the whole logo line
        // can be centred on centerX.
        float totalWidth = iconSize + gap + bold.getWidth("WELSARO") + 4 + light.getWidth("CLIENT");
        float startX = centerX - totalWidth / 2F;

        // The mark is drawn 2 pixels larger on each side than iconSize, centred on the same
        // square.
        Logo.draw(startX - 2, y - 2, iconSize + 4);

        float textY = y + iconSize / 2F - bold.getHeight() / 2F + 1;
        // drawString returns the x where the text ends, so the second word follows the first with
        // a 4-pixel gap.
        float afterBold = bold.drawString("WELSARO", startX + iconSize + gap, textY, -1);
        light.drawString("CLIENT", afterBold + 4, textY, 0xffb4b2c2);
    }

    private void drawToolbar(int mouseX, int mouseY)
    {
        float x = this.width - 10;
        float y = 10;
        Tool hovered = null;
        Tool[] tools = tools();

        // Walks from the last tool to the first so the last one lands 10 pixels from the right
        // edge. Each step moves x left by 24 pixels, and the x left after the loop is where the
        // account chip must end.
        for (int i = tools.length - 1; i >= 0; i--)
        {
            Tool tool = tools[i];
            float tx = x - TOOLBAR_SIZE;
            boolean isHovered = Draw.isHovered(mouseX, mouseY, tx, y, TOOLBAR_SIZE, TOOLBAR_SIZE);
            if (isHovered)
            {
                hovered = tool;
            }

            // Only the NEWS button gets the active colour, and only while the card is meant to be
            // shown.
            boolean active = tool == Tool.NEWS && this.showNews;
            ButtonRenderer.drawBackground(tool, tx, y, TOOLBAR_SIZE, TOOLBAR_SIZE, ButtonRenderer.Style.DEFAULT, isHovered, true);

            float h = ButtonRenderer.hoverValue(tool);
            int iconColor = active ? 0xff9f8cff : Colors.interpolate(0xffb4b2c2, 0xffffffff, h);
            Fonts.icons(10).drawIcon(tool.icon, tx + TOOLBAR_SIZE / 2F, y + TOOLBAR_SIZE / 2F, iconColor);

            // friend-request badge, count capped at 9
            int pending = Client.INSTANCE.getSocialManager().getIncoming().size();
            // The badge sits on the FRIENDS button's top-right corner, 2 pixels in from each edge,
            // and appears only when at least one incoming request exists.
            if (tool == Tool.FRIENDS && pending > 0)
            {
                float bx = tx + TOOLBAR_SIZE - 2;
                float by = y + 2;
                Draw.drawCircle(bx, by, 5, 0xffe5484d);
                Fonts.bold(6).drawCentered(String.valueOf(Math.min(9, pending)), bx, by - Fonts.bold(6).getHeight() / 2F + 0.5F, -1);
            }

            x = tx - 4;
        }

        // account chip (switch-account shortcut)
        GameSession session = Client.platform().session();
        // Without a session a placeholder name is used, so the chip's width and drawing still
        // work.
        String name = session == null ? "Player" : session.getName();
        SmoothFont nameFont = Fonts.semibold(8.5F);
        // The chip grows with the name: 40 pixels cover the head at +4, the name starting at +22
        // and the arrow icon 10 from the right edge. A 30-pixel name gives a 70-pixel chip whose
        // right edge sits 4 pixels left of the first tool.
        this.chipWidth = 40 + nameFont.getWidth(name);
        this.chipX = x - this.chipWidth;
        boolean chipHovered = Draw.isHovered(mouseX, mouseY, this.chipX, y, this.chipWidth, TOOLBAR_SIZE);

        ButtonRenderer.drawBackground("account-chip", this.chipX, y, this.chipWidth, TOOLBAR_SIZE,
                ButtonRenderer.Style.DEFAULT, chipHovered, true);
        Draw.drawHead(PlayerIds.self(), this.chipX + 4, y + 3, 14);
        Role selfRole = Client.INSTANCE.getSocialManager().getSelfRole();
        // The name is drawn white for the default role and in the role's colour otherwise.
        nameFont.drawVCentered(name, this.chipX + 22, y + TOOLBAR_SIZE / 2F + 0.5F,
                selfRole.isDefault() ? -1 : selfRole.getColor());

        Fonts.icons(8).drawIcon('\uea5f', this.chipX + this.chipWidth - 10, y + TOOLBAR_SIZE / 2F, 0xff6e6c80);

        // Hovering the chip clears any tool hover, so only the chip's tooltip is drawn.
        if (chipHovered)
        {
            hovered = null;
            drawTooltip("Switch account", this.chipX + this.chipWidth / 2F, y + TOOLBAR_SIZE + 4);
        }

        if (hovered != null)
        {
            // Rebuilds the hovered tool's centre from its ordinal. Tool i's left edge is width -
            // 10 - (count - i) * 24 + 4; with seven tools on an 800-wide screen, SETTINGS (ordinal
            // 5) gives 800 - 10 - 48 + 4 = 746, the same tx the drawing loop used, and 10 more
            // centres it.
            drawTooltip(hovered.label, this.width - 10 - (tools.length - hovered.ordinal()) * (TOOLBAR_SIZE + 4) + 4 + TOOLBAR_SIZE / 2F,
                    y + TOOLBAR_SIZE + 4);
        }
    }

    private void drawTooltip(String text, float centerX, float y)
    {
        SmoothFont font = Fonts.medium(8);
        float width = font.getWidth(text) + 12;
        // Clamps the tooltip into the screen with a 6-pixel margin, so a tooltip near the right
        // edge shifts left instead of running off.
        float x = Math.max(6, Math.min(this.width - 6 - width, centerX - width / 2F));
        Draw.drawRoundedRect(x, y, width, 14, 3, 0xf0201e2b);
        font.drawCentered(text, x + width / 2F, y + 7 - font.getHeight() / 2F + 0.5F, -1);
    }

    /**
     * Takes the larger of the title width plus 50 pixels (room for the version tag and close icon)
     * and the widest bullet line, adds 26 pixels of padding, and never returns less than 150.
     */
    private float newsWidth()
    {
        float width = Fonts.semibold(9).getWidth(RemoteConfig.getWhatsNewTitle()) + 50;
        for (String line : RemoteConfig.getWhatsNewLines())
        {
            width = Math.max(width, Fonts.regular(7.5F).getWidth(line));
        }
        return Math.max(150, width + 26);
    }

    private void drawNews(int mouseX, int mouseY)
    {
        List<String> lines = RemoteConfig.getWhatsNewLines();
        // The card fades out both when the user closes it and when remote config turns what's new
        // off.
        this.newsAnimation.setTarget(this.showNews && RemoteConfig.isWhatsNewEnabled() ? 1 : 0);
        float show = this.newsAnimation.update();
        // Below 0.01 the card is not drawn at all.
        if (show < 0.01F)
        {
            return;
        }

        float news = newsWidth();
        float width = news;
        // Allows 26 pixels for the header and padding plus 11 per bullet line, the same step the
        // bullet loop uses; three lines give 59.
        float height = 26 + lines.size() * 11;
        // Slides sideways: at show = 1 the card rests 10 pixels from the right edge, and at show =
        // 0 it sits width + 20 further right, fully off screen.
        float x = this.width - width - 10 + (1 - FadeAnimation.easeOutCubic(show)) * (width + 20);
        float y = this.height - height - 10;

        Draw.drawShadow(x, y, width, height, 6, 6, 0x90000000);
        Draw.drawRoundedRect(x, y, width, height, 6, 0xee0f0e17);
        Draw.drawRoundedOutline(x, y, width, height, 6, 1, 0x1cffffff);

        // accent bar
        Draw.drawRoundedRect(x, y + 8, 2, 10, 1, 0xff7c5cff);

        String title = RemoteConfig.getWhatsNewTitle();
        Fonts.semibold(9).drawString(title, x + 9, y + 6.5F, -1);
        // The version tag starts 3 pixels after the title, measured with the same font the title
        // is drawn in.
        Fonts.medium(7).drawString("v" + Client.VERSION, x + 12 + Fonts.semibold(9).getWidth(title), y + 8.5F, 0xff9f8cff);

        // close button
        boolean closeHovered = Draw.isHovered(mouseX, mouseY, x + width - 16, y + 4, 12, 12);
        Fonts.icons(8).drawIcon('\ueb55', x + width - 10, y + 10, closeHovered ? -1 : 0xff6e6c80);

        SmoothFont font = Fonts.regular(7.5F);
        for (int i = 0; i < lines.size(); i++)
        {
            // Bullets start 22 pixels below the card's top and are 11 apart, matching how height
            // was sized.
            float lineY = y + 22 + i * 11;
            Draw.drawCircle(x + 12, lineY + font.getHeight() / 2F - 0.5F, 1.2F, 0xff9f8cff);
            font.drawString(lines.get(i), x + 17, lineY, 0xffb4b2c2);
        }
    }

    private void drawFooter()
    {
        Fonts.regular(7).drawCentered("Welsaro " + Client.VERSION + "  •  Minecraft " + Client.platform().minecraftVersion(),
                this.width / 2F, this.height - 15, 0xff6e6c80);
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button)
    {
        // Widgets get the click first, so the menu buttons are handled before any toolbar or card
        // hit-test.
        if (super.mouseClicked(mouseX, mouseY, button))
        {
            return true;
        }
        // clicks with other buttons are swallowed
        if (button != 0)
        {
            return true;
        }

        // account chip
        if (Draw.isHovered(mouseX, mouseY, this.chipX, 10, this.chipWidth, TOOLBAR_SIZE))
        {
            playClick();
            open(new AccountsScreen());
            return true;
        }

        // toolbar
        float x = this.width - 10;
        Tool[] tools = tools();
        // Repeats drawToolbar's right-to-left layout at y = 10, so each click maps to the button
        // drawn there.
        for (int i = tools.length - 1; i >= 0; i--)
        {
            float tx = x - TOOLBAR_SIZE;
            if (Draw.isHovered(mouseX, mouseY, tx, 10, TOOLBAR_SIZE, TOOLBAR_SIZE))
            {
                playClick();
                onTool(tools[i]);
                return true;
            }
            x = tx - 4;
        }

        // news close button
        if (this.showNews && RemoteConfig.isWhatsNewEnabled())
        {
            // Rebuilds the card's resting position, without the slide offset, to find its 12-pixel
            // close box; the check is skipped while the card is hidden or disabled.
            float width = newsWidth();
            float height = 26 + RemoteConfig.getWhatsNewLines().size() * 11;
            float nx = this.width - width - 10;
            float ny = this.height - height - 10;
            if (Draw.isHovered(mouseX, mouseY, nx + width - 16, ny + 4, 12, 12))
            {
                this.showNews = false;
                return true;
            }
        }

        return false;
    }

    private void onTool(Tool tool)
    {
        // Not every tool opens a child screen. SCREENSHOTS opens the screenshots folder in the
        // game directory, SETTINGS hands off to the platform's options screen just as the Options
        // button does, and NEWS only flips showNews, which drawNews then animates.
        switch (tool)
        {
            case MODS:
                open(new ModsMenuScreen());
                break;
            case COSMETICS:
                open(new CosmeticsScreen());
                break;
            case SKINS:
                open(new SkinsScreen());
                break;
            case FRIENDS:
                open(new FriendsScreen());
                break;
            case SCREENSHOTS:
                Browser.openFolder(new File(Client.platform().gameDirectory(), "screenshots"));
                break;
            case SETTINGS:
                Client.platform().openVanilla(Platform.VanillaScreen.OPTIONS, this);
                break;
            case NEWS:
                this.showNews = !this.showNews;
                break;
        }
    }
}
