/*
 * Draws a two-tab hub screen. The mods tab shows a grid of module cards filtered by category,
 * on/off state and search text, and can swap the grid for one module's settings page; the settings
 * tab shows fixed sections of client-setting modules and a layout-profile browser. Every rectangle
 * comes from helpers that depend only on the screen's width and height, and drawing and click
 * handling each recompute the same rectangles, so a layout change has to be made on both sides.
 * The static tab and section carry over to the next instance, while scroll, animations, the open
 * module and cached components live per instance. render chooses a panel from tab and
 * settingsModule, and mouse, key and character input follow the same branches.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every layout helper reads the width and height inherited from Screen, so positions follow the
 * current window size on each call.
 */
public class ModsMenuScreen extends Screen {

    // ---- tabs ----

    private enum Tab {
        /**
         * Declaration order is the strip's left-to-right order, used by both drawTabs and
         * handleTabClick.
         */
        MODS("MODS"), SETTINGS("SETTINGS");

        private final String label;

        Tab(String label) {
            this.label = label;
        }
    }

    /**
     * tab and section are static, so a new ModsMenuScreen opens on the last tab and section used; the
     * factory methods set them before constructing.
     */
    private static Tab tab = Tab.MODS;

    /** Open the mods menu. */
    public static ModsMenuScreen mods() {
        // Only the tab is set, so the settings section and the search text of a previous instance
        // play no part here.
        tab = Tab.MODS;
        return new ModsMenuScreen();
    }

    /** Open client settings, landed on the first section. */
    public static ModsMenuScreen settings() {
        tab = Tab.SETTINGS;
        // Only settings() resets the section; mods() leaves it as it was.
        section = 0;
        return new ModsMenuScreen();
    }

    /** Open client settings on the HUD profiles section. */
    public static ModsMenuScreen profiles() {
        tab = Tab.SETTINGS;

        // Takes the last section flagged as profiles; if none is flagged, section keeps its
        // previous value.
        for (int i = 0; i < SECTIONS.length; i++) {
            if (SECTIONS[i].profiles) {
                section = i;
            }
        }

        return new ModsMenuScreen();
    }

    // ---- client settings sections ----

    /**
     * A client-settings section: its {@link Module} settings modules render as
     * grouped rows (one group per module), except {@code profiles}, which
     * renders the layout-profile browser instead.
     */
    private static final class Section {

        private final String name;
        private final char icon;
        /**
         * Matched by Class equality against a module's runtime class in isSettingsModule, and
         * looked up by class in sectionModules; list order is the order of the module groups on
         * the page.
         */
        private final List<Class<? extends Module>> modules;
        private final boolean profiles;

        @SafeVarargs
        public Section(String name, char icon, Class<? extends Module>... modules) {
            this.name = name;
            this.icon = icon;
            // Arrays.asList wraps the varargs array in a fixed-size list; nothing here adds to it
            // later.
            this.modules = Arrays.asList(modules);
            this.profiles = false;
        }

        /** The profiles section renders the profile browser, not a module. */
        public Section(String name, char icon) {
            this.name = name;
            this.icon = icon;
            // Empty, so isSettingsModule and sectionModules find nothing in this section.
            this.modules = Collections.emptyList();
            this.profiles = true;
        }
    }

    /**
     * Array order is the sidebar order and the section index; settings() always lands on index 0.
     */
    private static final Section[] SECTIONS = {
        new Section("General", '\uEB20', Menu.class, Cosmetics.class, Discord.class),
        new Section("HUD Profiles", '\uF02C'),
        new Section("Friends & Chat", '\uEB6C', FriendsChat.class),
        new Section("Voice Chat", '\uEAF0', VoiceChat.class),
        new Section("Spotify", '\uEABD', SpotifyHud.class)
    };

    /**
     * Index into SECTIONS; it is only ever set to 0 or to a loop index over SECTIONS, so it stays
     * in range.
     */
    private static int section;

    /** True for any module living in the client settings tab. */
    public static boolean isSettingsModule(Module module) {
        // Matches by exact runtime class, so a subclass of a listed module class does not count as
        // a settings module and stays in the mods grid.
        for (Section group : SECTIONS) {
            // List.contains uses Class.equals, which is identity for classes.
            if (group.modules.contains(module.getClass())) {
                return true;
            }
        }

        return false;
    }

    // ---- the hub menu ----

    private static final float HEADER = 40.0f;
    /**
     * Used both for the space between the sidebar and the right block and between the header and
     * the list.
     */
    private static final float GAP = 6.0f;
    /**
     * Each sidebar row is this tall, with 2px between rows; drawing, hit testing and wheel
     * scrolling all step by NAV_ROW + 2.
     */
    private static final float NAV_ROW = 18.0f;
    /**
     * Cards are this tall with CARD_GAP between rows and columns; drawModsPanel and
     * handleModsClick must use the same step.
     */
    private static final float CARD_HEIGHT = 38.0f;
    private static final float CARD_GAP = 5.0f;
    private static final float PAD = 10.0f;
    /**
     * Each wheel notch moves the right-hand page's scroll target by this many pixels.
     */
    private static final float SCROLL_STEP = 30.0f;

    // Quick-jump shortcuts pinned to the bottom of the sidebar.
    private static final float SHORTCUT = 20.0f;

    // Tab strip height and its gap to the panels below.
    private static final float TABS = 20.0f;
    private static final float TABS_GAP = 6.0f;

    private float totalWidth() {
        // Keeps a 12px margin on each side and caps at 560; e.g. a 480-wide screen gives 456.
        return Math.min(width - 24, 560);
    }

    // One fixed panel height for both tabs, so switching never resizes.
    private float outerHeight() {
        // Same margin rule vertically, capped at 348; e.g. height 300 gives 276.
        return Math.min(height - 24, 348);
    }

    /**
     * Centres the outer block vertically: height 300 gives (300 - 276) / 2 = 12.
     */
    private float topY() {
        return (height - outerHeight()) / 2.0f;
    }

    /**
     * E.g. an outer height of 276 gives 276 - 20 - 6 = 250.
     */
    private float panelHeight() {
        // The panel sits below the tab strip.
        return outerHeight() - TABS - TABS_GAP;
    }

    private float leftX() {
        // Centres the outer block horizontally: a 480-wide screen gives (480 - 456) / 2 = 12.
        return (width - totalWidth()) / 2.0f;
    }

    private float panelY() {
        return topY() + TABS + TABS_GAP;
    }

    // ---- layout: one fixed outer size on both tabs ----

    // The sidebar block on the left, a second block (after the gap) on the right.
    private float leftWidth() {
        // At the 560 cap 0.32 * 560 = 179.2, so the sidebar stays at 140; at 400 it shrinks to
        // 128.
        return Math.min(140.0f, totalWidth() * 0.32f);
    }

    private float rightX() {
        return leftX() + leftWidth() + GAP;
    }

    private float rightWidth() {
        // E.g. 560 - 140 - 6 = 414 at full size.
        return totalWidth() - leftWidth() - GAP;
    }

    private float searchY() {
        // The search field's top, 8px below the brand header.
        return panelY() + HEADER + 8.0f;
    }

    private int navCount() {
        // The mods tab has one extra row for All Mods ahead of the categories.
        return tab == Tab.SETTINGS ? SECTIONS.length : Category.values().length + 1;
    }

    private float navLimit() {
        // The list stops 6px above the shortcut dock, leaving room for its divider.
        return shortcutY() - 6.0f;
    }

    private float navMaxScroll() {
        // Rows are NAV_ROW tall with 2px between them and none after the last; e.g. 5 sections
        // give 5 * 18 + 4 * 2 = 98.
        float total = navCount() * NAV_ROW + (navCount() - 1) * 2.0f;
        // Only the part beyond the visible height can scroll: 98px of rows in 80px of space gives
        // 18.
        return Math.max(0.0f, total - (navLimit() - navTop()));
    }

    private float navTop() {
        // 32px below the search field's top, leaving room for the 18px field and the section label
        // drawn 10px above the rows.
        return searchY() + 32.0f;
    }

    private float shortcutY() {
        // The dock sits 8px above the panel's bottom edge.
        return panelY() + panelHeight() - SHORTCUT - 8.0f;
    }

    private float listX() {
        return rightX() + PAD;
    }

    private float listWidth() {
        return rightWidth() - PAD * 2.0f;
    }

    private float listY() {
        return panelY() + HEADER + GAP;
    }

    private float listHeight() {
        // Runs to 8px above the panel bottom: a 250px panel gives 250 - 8 - (40 + 6) = 196.
        return panelY() + panelHeight() - 8.0f - listY();
    }

    // Two grid columns once the list is wide enough, otherwise one.
    private int columns() {
        // At full size listWidth is 414 - 20 = 394, so the grid has two columns.
        return listWidth() >= 300.0f ? 2 : 1;
    }

    private float cardWidth() {
        int columns = columns();
        // E.g. (394 - 5) / 2 = 194.5 per card with two columns.
        return (listWidth() - CARD_GAP * (columns - 1)) / columns;
    }

    /**
     * Declaration order is the segment order, and a segment's x is its ordinal times 26 in both
     * drawFilter and handleModsClick.
     */
    private enum Filter {
        ALL("All"), ON("On"), OFF("Off");

        private final String label;

        Filter(String label) {
            this.label = label;
        }
    }

    /**
     * Starts at 0 so the screen fades and scales in; render sets the target to 1 every frame.
     */
    private final FadeAnimation openAnimation = new FadeAnimation(0.0f, 9.0f);
    /**
     * Eases toward scrollTarget; its current value, not the target, is what rows, hit tests and
     * the scrollbar use.
     */
    private final FadeAnimation scrollAnimation = new FadeAnimation(0.0f, 14.0f);
    /**
     * Page changes set it back to 0 to replay the entry slide of rows and cards.
     */
    private final FadeAnimation pageAnimation = new FadeAnimation(0.0f, 8.0f);
    /**
     * One ease per module, created lazily and shared by its card switch and its settings-page
     * switch; entries are never removed.
     */
    private final Map<Module, FadeAnimation> toggleAnimations = new HashMap<>();
    /**
     * One component per setting of settingsModule, rebuilt by openSettings and cleared when the
     * page closes or the tab changes.
     */
    private final List<SettingComponent<?>> components = new ArrayList<>();
    /**
     * Per-setting cache for the settings tab, kept for the screen's lifetime so component state
     * survives tab and section changes.
     */
    private final Map<Setting<?>, SettingComponent<?>> clientComponents = new HashMap<>();
    /**
     * Written by layoutClientSettings and read straight after it to bound the scroll.
     */
    private float settingsContentHeight;
    private TextField profileName;
    /**
     * Pixels the sidebar list is scrolled; clamped in drawSidebar each frame and in mouseScrolled.
     */
    private float navScroll;
    /**
     * Null stands for All Mods; switching tabs leaves it as it was.
     */
    private Category category;
    private Filter filter = Filter.ALL;
    /**
     * Non-null replaces the card grid with this module's settings page on the mods tab.
     */
    private Module settingsModule;
    private TextField search;
    /**
     * Shared by every right-hand page; each page change sets it back to 0.
     */
    private float scrollTarget;
    /**
     * Set by whichever page drew last and reused by mouseScrolled and drawScrollbar until the next
     * draw.
     */
    private float maxScroll;


    @Override
    public void init() {
        // init can run again on a later call; the old field text is read before the fields are
        // rebuilt at the new layout, then restored.
        final var existing = search == null ? "" : search.getText();
        // The 14px offset leaves room for the search icon that drawSidebar draws at the field's
        // left.
        search = new TextField(leftX() + 8.0f + 14.0f, searchY(), leftWidth() - 16.0f - 14.0f, 18.0f).placeholder("Search mods").maxLength(32);
        search.background = false;
        // Replaces the placeholder given in the constructor chain, so the label follows the
        // current tab.
        search.placeholder(tab == Tab.SETTINGS ? "Search settings" : "Search mods");
        // Typing resets the scroll and leaves an open module page so the filtered results show.
        search.onChange(() -> {
            scrollTarget = 0.0f;
            if (settingsModule != null) {
                closeSettings();
            }
        });
        search.setText(existing);
        final var profileText = profileName == null ? "" : profileName.getText();
        // Created at a placeholder position; drawProfiles moves and sizes it every frame.
        profileName = new TextField(0.0f, 0.0f, 100.0f, 16.0f).placeholder("New profile name").maxLength(24);
        profileName.background = false;
        // Enter in the field creates a profile exactly as the Create button does.
        profileName.onEnter(this::createProfile);
        profileName.setText(profileText);
    }

    /**
     * Modules that belong to the settings tab are excluded, so category counts and the grid never
     * include them.
     */
    private List<Module> modulesIn(Category category) {
        final var modules = new ArrayList<Module>();

        for (final var module : Client.INSTANCE.getModuleManager().getModules()) {
            // A null category means every category.
            if (category != null && module.getCategory() != category) {
                continue;
            }

            if (isSettingsModule(module)) {
                continue;
            }

            modules.add(module);
        }

        return modules;
    }

    private List<Module> getVisibleModules() {
        final var modules = new ArrayList<Module>();
        // toLowerCase with no locale uses the default one, as do the name and description checks
        // below, so both sides fold the same way.
        final var query = search.getText().trim().toLowerCase();

        // Applied in order: category, then the on/off filter, then the text query.
        for (final var module : modulesIn(category)) {
            if (filter == Filter.ON && !module.isEnabled()) {
                continue;
            }

            if (filter == Filter.OFF && module.isEnabled()) {
                continue;
            }

            // Case-insensitive substring match on name or description; an empty query keeps every
            // module.
            if (!query.isEmpty() && !module.getName().toLowerCase().contains(query) && !module.getDescription().toLowerCase().contains(query)) {
                continue;
            }

            modules.add(module);
        }

        return modules;
    }

    /**
     * Counts how many modules in the list are enabled.
     */
    private static int enabledCount(List<Module> modules) {
        int count = 0;

        for (final var module : modules) {
            if (module.isEnabled()) {
                count++;
            }
        }

        return count;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // Targets are reset to 1 every frame; other code sets the values back to 0 to replay the
        // ease.
        openAnimation.setTarget(1.0f);
        // The eased open value drives both the dimming fade and the scale below.
        final var open = FadeAnimation.easeOutCubic(openAnimation.update());
        pageAnimation.setTarget(1.0f);

        // Outside a world the menu background is drawn; in a world a translucent overlay dims the
        // game, fading in with the open animation.
        if (!inWorld()) {
            Draw.drawMenuBackground(width, height);
        } else {
            Draw.drawRect(0, 0, width, height, Colors.fade(0x90000000, open));
        }

        Draw.pushMatrix();
        // Scales about the screen center from 95% up to 100% as the open animation eases.
        Draw.scaleAround(width / 2.0f, height / 2.0f, 0.95f + 0.05f * open);
        drawTabs(mouseX, mouseY);
        drawSidebar(mouseX, mouseY);

        // On the settings tab settingsModule is not consulted; switching tabs clears it anyway.
        if (tab == Tab.SETTINGS) {
            drawClientSettings(mouseX, mouseY);
        } else if (settingsModule == null) {
            drawModsPanel(mouseX, mouseY);
        } else {
            drawSettingsPanel(mouseX, mouseY);
        }

        Draw.popMatrix();
        // Called after popMatrix, so the base screen's drawing is not scaled.
        super.render(mouseX, mouseY, partialTicks);
    }

    // ---- left block: brand, search and categories ----

    private void drawSidebar(int mouseX, int mouseY) {
        // The left block: brand header, search field, a scrolling list of categories or sections,
        // and the shortcut dock.
        final var x = leftX();
        final var y = panelY();
        final var availableWidth = leftWidth();

        // Sidebar panel.
        Widgets.drawPanel(x, y, availableWidth, panelHeight());

        // Brand header.
        Draw.drawRoundedGradient(x, y, availableWidth, HEADER, 8.0f, 0xFF7C5CFF, 0xFF5B3FD9);
        // Covers the header's bottom 8px, the size of its corner radius, so the lower corners look
        // square against the panel.
        Draw.drawRect(x, y + HEADER - GAP - 2.0f, availableWidth, 8.0f, 0xFF5B3FD9);
        Logo.draw(x + 8.0f, y + 8.0f, 24.0f);
        Fonts.bold(10.0f).drawString("WELSARO", x + 36.0f, y + 9.5f, 0xFFFFFFFF);
        Fonts.medium(6.5f).drawString("Mods - v" + Client.VERSION, x + 36.0f, y + 22.0f, 0xD0FFFFFF);

        // Search field with a leading icon.
        final var searchX = x + 8.0f;
        final var searchWidth = availableWidth - 16.0f;
        Draw.drawRoundedRect(searchX, searchY(), searchWidth, 18.0f, 9.0f, 0xFF16151E);
        Draw.drawRoundedOutline(searchX, searchY(), searchWidth, 18.0f, 9.0f, 1.0f, search.isFocused() ? Colors.withAlpha(0xFF7C5CFF, 180) : 0x1CFFFFFF);
        Fonts.icons(8.0f).drawIcon('\uEB1C', searchX + 8.0f, searchY() + 9.0f, 0xFF6E6C80);
        search.render(mouseX, mouseY);

        // Category list (scrolls) above a pinned shortcut dock.
        navScroll = Math.max(0.0f, Math.min(navMaxScroll(), navScroll));
        final var left = leftX();
        final var top = navTop();
        final var bottom = navLimit();
        // Starts above the list top by the scroll amount and advances one row step per item,
        // matching handleSidebarClick.
        var listTop = top - navScroll;
        final var inList = mouseY >= top && mouseY < bottom;
        // Rows scrolled outside the clip are still hit-tested, so the cursor y is pushed far off
        // when it is outside the list to stop hidden rows showing hover.
        final var hoverY = inList ? mouseY : -1000;
        Fonts.semibold(6.5f).drawString(tab == Tab.SETTINGS ? "SETTINGS" : "CATEGORIES", left + 12.0f, top - 10.0f, 0xFF6E6C80);
        // Clips the rows to the area between the list top and the dock.
        Draw.scissor(left, top, availableWidth, bottom - top);

        if (tab == Tab.SETTINGS) {
            for (int i = 0; i < SECTIONS.length; i++) {
                // Keys "section0", "section1" and so on give each row its own hover ease; a null
                // count means no badge.
                drawNavItem("section" + i, SECTIONS[i].name, SECTIONS[i].icon, null, section == i, left + 6.0f, listTop, availableWidth - 12.0f, mouseX, hoverY);
                listTop += NAV_ROW + 2.0f;
            }
        } else {
            // Index -1 is the All Mods row, drawn as a null category.
            for (int i = -1; i < Category.values().length; i++) {
                // Every row's badge calls modulesIn, so the counts are recomputed each frame and
                // exclude settings-tab modules.
                drawNavRow(i < 0 ? null : Category.values()[i], left + 6.0f, listTop, availableWidth - 12.0f, mouseX, hoverY);
                listTop += NAV_ROW + 2.0f;
            }
        }

        Draw.endScissor();

        // Fades mark a scrolled list.
        if (navScroll < navMaxScroll()) {
            // The bottom fade and arrow show while rows remain below; the top fade shows once the
            // list has scrolled.
            Draw.drawGradientRect(left + 1.0f, bottom - 14.0f, availableWidth - 2.0f, 14.0f, 0x000F0E17, 0xEE0F0E17, false);
            Fonts.icons(7.0f).drawIcon('\uEA5F', left + availableWidth / 2.0f, bottom - 4.0f, 0xFF6E6C80);
        }

        if (navScroll > 0.0f) {
            Draw.drawGradientRect(left + 1.0f, top, availableWidth - 2.0f, 10.0f, 0xEE0F0E17, 0x000F0E17, false);
        }

        // Pinned shortcut dock - icon buttons linking to the other hub screens.
        Draw.drawRect(left + 8.0f, shortcutY() - 5.0f, availableWidth - 16.0f, 0.5f, 0x1CFFFFFF);
        final var shortcuts = Shortcut.values();
        // Dock buttons share the width minus 16px padding and 4px gaps; e.g. 140 wide with 4
        // shortcuts gives (140 - 16 - 12) / 4 = 28.
        final var shortcutWidth = (availableWidth - 16.0f - 4 * (shortcuts.length - 1)) / shortcuts.length;

        for (int i = 0; i < shortcuts.length; i++) {
            final var shortcut = shortcuts[i];
            // Button x positions must match the loop in handleSidebarClick, which repeats this
            // formula.
            final var shortcutX = left + 8.0f + i * (shortcutWidth + 4.0f);
            final var hovered = hovered(mouseX, mouseY, shortcutX, shortcutY(), shortcutWidth, SHORTCUT);
            // The enum constant itself is the hover key, so each dock button eases on its own.
            final var amount = ButtonRenderer.hover(shortcut, hovered);
            Draw.drawRoundedRect(shortcutX, shortcutY(), shortcutWidth, SHORTCUT, 6.0f, Colors.interpolate(0xFF1C1A26, 0xFF2A2638, amount));
            Fonts.icons(9.5f).drawIcon(shortcut.icon, shortcutX + shortcutWidth / 2.0f, shortcutY() + 10.0f, Colors.interpolate(0xFFB4B2C2, 0xFF9F8CFF, amount));

            if (hovered) {
                // The tooltip is centred on the button and drawn just above it.
                drawTooltip(shortcut.label, shortcutX + shortcutWidth / 2.0f, shortcutY() - 4.0f);
            }
        }
    }

    // One category row with its module count; null is the "All Mods" row.
    private void drawNavRow(Category navCategory, float rowX, float rowY, float rowWidth, int mouseX, int mouseY) {
        // For the All Mods row the key becomes "navnull", since string concatenation writes null
        // as "null".
        drawNavItem("nav" + navCategory,
                navCategory == null ? "All Mods" : navCategory.getDisplayName(),
                navCategory == null ? '\uEDBA' : navCategory.getIcon(),
                String.valueOf(modulesIn(navCategory).size()),
                category == navCategory, rowX, rowY, rowWidth, mouseX, mouseY);
    }

    /**
     * key picks the hover animation in ButtonRenderer; a selected row gets an accent fill and a
     * bar at its left edge, an unselected one a highlight whose alpha grows with hover, up to 14.
     */
    private void drawNavItem(Object key, String title, char icon, String count, boolean selected, float rowX, float rowY, float rowWidth, int mouseX, int mouseY) {
        final var hovered = hovered(mouseX, mouseY, rowX, rowY, rowWidth, NAV_ROW);
        final var amount = ButtonRenderer.hover(key, hovered);

        if (selected) {
            Draw.drawRoundedRect(rowX, rowY, rowWidth, NAV_ROW, 6.0f, Colors.withAlpha(0xFF7C5CFF, 46));
            Draw.drawRoundedRect(rowX, rowY + 4.0f, 2.5f, NAV_ROW - 8.0f, 1.25f, 0xFF7C5CFF);
        } else if (amount > 0.0f) {
            Draw.drawRoundedRect(rowX, rowY, rowWidth, NAV_ROW, 6.0f, Colors.withAlpha(0xFFFFFF, (int) (14 * amount)));
        }

        final var textColor = selected ? 0xFFFFFFFF : Colors.interpolate(0xFFB4B2C2, 0xFFFFFFFF, amount);
        // The icon takes the accent colour when selected and the row's text colour otherwise.
        Fonts.icons(8.5f).drawIcon(icon, rowX + 13.0f, rowY + NAV_ROW / 2.0f, selected ? 0xFF9F8CFF : textColor);
        Fonts.medium(8.0f).drawVCentered(title, rowX + 24.0f, rowY + NAV_ROW / 2.0f + 0.5f, textColor);

        if (count == null) {
            return;
        }

        final var badge = Fonts.semibold(6.5f);
        // The badge is at least 14px wide, or the text width plus 8px.
        final var width = Math.max(14.0f, badge.getWidth(count) + 8.0f);
        // The badge is right-aligned with a 4px inset and 4px above and below.
        Draw.drawRoundedRect(rowX + rowWidth - width - 4.0f, rowY + 4.0f, width, NAV_ROW - 8.0f, 5.0f, selected ? Colors.withAlpha(0xFF7C5CFF, 120) : 0xFF22202C);
        badge.drawCentered(count, rowX + rowWidth - 4.0f - width / 2.0f, rowY + NAV_ROW / 2.0f - badge.getHeight() / 2.0f + 0.5f, selected ? 0xFFFFFFFF : 0xFFB4B2C2);
    }

    /**
     * Centres the box on centerX with its bottom edge at y; a 40px-wide text gives a 50px box from
     * centerX - 25.
     */
    private void drawTooltip(String text, float centerX, float y) {
        final var font = Fonts.medium(7.0f);
        final var width = font.getWidth(text) + 10.0f;
        Draw.drawRoundedRect(centerX - width / 2.0f, y - 13.0f, width, 13.0f, 4.0f, 0xF0201E2A);
        font.drawCentered(text, centerX, y - 13.0f + 6.5f - font.getHeight() / 2.0f + 0.5f, 0xFFFFFFFF);
    }

    // ---- top tab bar ----

    private float tabWidth() {
        return 74.0f;
    }

    private float tabsX() {
        // Centers the tab slots, each tabWidth plus 4px; two tabs span 156, so x = width / 2 - 78.
        return width / 2.0f - Tab.values().length * (tabWidth() + 4.0f) / 2.0f;
    }

    private void drawTabs(int mouseX, int mouseY) {
        final var x = tabsX();
        final var y = topY();
        // Two tabs give 2 * 78 + 4 = 160, and the background starts 4px left of the first tab, so
        // it pads 4px on each side.
        final var totalWidth = Tab.values().length * (tabWidth() + 4.0f) + 4.0f;
        Draw.drawShadow(x - 4.0f, y - 2.0f, totalWidth, 24.0f, 12.0f, 6.0f, 0x90000000);
        Draw.drawRoundedRect(x - 4.0f, y - 2.0f, totalWidth, 24.0f, 12.0f, 0xEE0F0E17);
        Draw.drawRoundedOutline(x - 4.0f, y - 2.0f, totalWidth, 24.0f, 12.0f, 1.0f, 0x1CFFFFFF);

        for (int i = 0; i < Tab.values().length; i++) {
            final var item = Tab.values()[i];
            final var tx = x + i * (tabWidth() + 4.0f);
            final var selected = tab == item;
            final var hovered = hovered(mouseX, mouseY, tx, y, tabWidth(), TABS);
            // Keys "tabMODS" and "tabSETTINGS" keep the two hover eases apart.
            final var amount = ButtonRenderer.hover("tab" + item, hovered);

            if (selected) {
                Draw.drawRoundedGradient(tx, y, tabWidth(), TABS, 10.0f, 0xFF7C5CFF, 0xFF5B3FD9);
            } else if (amount > 0.0f) {
                Draw.drawRoundedRect(tx, y, tabWidth(), TABS, 10.0f, Colors.withAlpha(0xFFFFFF, (int) (16 * amount)));
            }

            final var font = Fonts.bold(7.0f);
            font.drawCentered(item.label, tx + tabWidth() / 2.0f, y + TABS / 2.0f - font.getHeight() / 2.0f + 0.5f, selected ? 0xFFFFFFFF : Colors.interpolate(0xFFB4B2C2, 0xFFFFFFFF, amount));
        }
    }

    /**
     * Walks the same tab rectangles as drawTabs; both must change together.
     */
    private boolean handleTabClick(int mouseX, int mouseY) {
        for (int i = 0; i < Tab.values().length; i++) {
            if (hovered(mouseX, mouseY, tabsX() + i * (tabWidth() + 4.0f), topY(), tabWidth(), TABS)) {
                if (tab != Tab.values()[i]) {
                    playClick();
                    tab = Tab.values()[i];
                    // Switching tabs drops the open module page, the search text and all scroll
                    // state, and restarts the page animation.
                    navScroll = 0.0f;
                    settingsModule = null;
                    components.clear();
                    search.setText("");
                    // The placeholder is refreshed here because init sets it only when the field
                    // is built.
                    search.placeholder(tab == Tab.SETTINGS ? "Search settings" : "Search mods");
                    scrollTarget = 0.0f;
                    scrollAnimation.setValue(0.0f);
                    pageAnimation.setValue(0.0f);
                }

                // A click on the already selected tab is still consumed, but resets nothing.
                return true;
            }
        }

        return false;
    }

    // ---- client settings tab ----

    private List<Module> sectionModules() {
        // Classes the module manager has no module for are skipped, so a section can end up with
        // no groups.
        final var modules = new ArrayList<Module>();

        for (final var clazz : SECTIONS[section].modules) {
            final var module = Client.INSTANCE.getModuleManager().get(clazz);

            if (module != null) {
                modules.add(module);
            }
        }

        return modules;
    }

    private SettingComponent<?> clientComponent(Setting<?> setting) {
        // Layout is rebuilt every frame, so components are cached per setting to keep their state
        // between frames; the cache is never cleared, and release and key events go to every
        // cached entry.
        return clientComponents.computeIfAbsent(setting, SettingComponent::create);
    }

    // One settings section flattened to rows: each module is a 20px heading row
    // (uppercase label + divider) followed by one row per visible setting -
    // booleans as checkbox rows, the rest as reused component rows. Toggleable
    // modules lead with an "Enabled" checkbox. With a query only matching
    // settings survive, and a module name match keeps its whole group.
    private List<Slot> layoutClientSettings(float top) {
        // Slots hold absolute screen coordinates, and top already includes scroll and the entry
        // offset, so drawing and clicking must pass the same top to line up.
        final var slots = new ArrayList<Slot>();
        final var query = search.getText().trim().toLowerCase();
        final var left = listX();
        final var rowWidth = listWidth() - 6.0f;

        // Boolean rows sit two per row when every label fits half the width.
        final var colGap = 12.0f;
        // E.g. a row width of 388 gives (388 - 12) / 2 = 188 per checkbox column.
        final var checkWidth = (rowWidth - colGap) / 2.0f;
        var contentTop = top;

        for (final var module : sectionModules()) {
            // A name match keeps the module's whole group, whatever its setting names are.
            final var moduleMatch = query.isEmpty() || module.getName().toLowerCase().contains(query);
            final var checks = new ArrayList<BooleanSetting>();
            final var others = new ArrayList<Setting<?>>();

            for (final var setting : module.getSettings()) {
                // The keybind setting never gets a row, even when its name matches the query.
                if (setting == module.getKeybind() || !setting.isVisible()) {
                    continue;
                }

                // BooleanSettings go to the checkbox rows; every other setting type gets a component
                // row.
                final var single = setting instanceof BooleanSetting;

                if (!moduleMatch && !setting.getName().toLowerCase().contains(query)) {
                    continue;
                }

                if (single) {
                    checks.add((BooleanSetting) setting);
                } else {
                    others.add(setting);
                }
            }

            // The group shows on any match inside it: module name or a
            // surviving setting.
            if (!moduleMatch && checks.isEmpty() && others.isEmpty()) {
                continue;
            }

            // The heading row is 20px tall; its label and divider are drawn by drawClientSettings.
            slots.add(new Slot(Slot.HEADING, left, contentTop, rowWidth, 20.0f, module, null, null));
            var y = contentTop + 20.0f;

            final var labelFont = Fonts.medium(8.0f);
            var wide = true;

            for (final var check : checks) {
                // A single label wider than half a row forces the whole group into one column.
                if (labelFont.getWidth(check.getName()) > checkWidth - 22.0f) {
                    wide = false;
                }
            }

            var checkIndex = 0;
            final var checkColumns = wide ? 2 : 1;
            final var checkColumnWidth = wide ? checkWidth : rowWidth;

            // The Enabled row takes check index 0, so the first check lands in the second column
            // or the second row.
            if (moduleMatch && !module.isAlwaysOn()) {
                // Enabled appears only when the module itself matches (or the query is empty) and
                // it can be turned off.
                slots.add(new Slot(Slot.ENABLE, left, y, checkColumnWidth, CHECK_ROW, module, null, null));
                checkIndex++;
            }

            for (final var toggle : checks) {
                // E.g. with Enabled at index 0 in two columns, the first check goes to column 1 of
                // row 0 and the second to column 0 of row 1.
                final var column = checkIndex % checkColumns;
                final var row = checkIndex / checkColumns;
                slots.add(new Slot(Slot.CHECK, left + column * (checkWidth + colGap), y + row * CHECK_ROW, checkColumnWidth, CHECK_ROW, module, toggle, null));
                checkIndex++;
            }

            // Rounds the check count up to whole rows and adds 4px only when there are checks;
            // e.g. Enabled plus 4 checks in 2 columns gives 3 rows, 3 * 16 + 4 = 52.
            y += ((checkIndex + checkColumns - 1) / checkColumns) * CHECK_ROW + (checkIndex > 0 ? 4 : 0);

            for (final var setting : others) {
                final var component = clientComponent(setting);
                // Each component row is as tall as the component reports, so rows of different
                // types stack at their own heights.
                slots.add(new Slot(Slot.ROW, left, y, rowWidth, component.getHeight(), module, setting, component));
                y += component.getHeight();
            }

            // 6px of space before the next module's heading.
            contentTop = y + 6.0f;
        }

        // Includes the 6px gap after the last group; e.g. two groups of 60 and 40px give 60 + 6 +
        // 40 + 6 = 112.
        settingsContentHeight = contentTop - top;
        return slots;
    }

    private void drawClientSettings(int mouseX, int mouseY) {
        final var x = rightX();
        final var y = panelY();
        final var availableWidth = rightWidth();
        Widgets.drawPanel(x, y, availableWidth, panelHeight());

        // Page header: section title and subtitle.
        final var section = SECTIONS[this.section];
        Fonts.bold(12.0f).drawString(section.name, x + PAD + 2.0f, y + 8.0f, 0xFFFFFFFF);
        Fonts.regular(7.0f).drawString(section.profiles ? "Your mods and HUD layout, saved per profile - share them with a code" : "Client settings - saved automatically", x + PAD + 2.0f, y + HEADER - 17.0f, 0xFF6E6C80);

        // Close button.
        Widgets.drawClose("mods-close", x + availableWidth - PAD - 18.0f + 4.0f, y + 11.0f, mouseX, mouseY);

        Draw.drawRect(x + PAD - 2.0f, y + HEADER - 0.5f, availableWidth - 16.0f, 0.5f, 0x1CFFFFFF);

        // Profiles section: the layout-profile browser replaces the settings
        // list.
        if (section.profiles) {
            // The profile browser sets its own maxScroll and scroll clamp, so this method stops
            // here.
            drawProfiles(mouseX, mouseY);
            return;
        }

        // Clamp the scroll and ease the page in.
        scrollTarget = Math.max(0.0f, Math.min(maxScroll, scrollTarget));
        scrollAnimation.setTarget(scrollTarget);
        final var pushIn = FadeAnimation.easeOutCubic(pageAnimation.update());
        // At the start of the page ease rows sit 10px low and settle onto the scrolled position.
        final var top = listY() + 2.0f - scrollAnimation.update() + (1.0f - pushIn) * 10.0f;
        final var slots = layoutClientSettings(top);
        // maxScroll is derived from the layout just built, so the clamp at the top of this method
        // always uses the bound from the previous frame (or from whichever page set it last).
        maxScroll = Math.max(0.0f, settingsContentHeight + 4.0f - listHeight());

        final var hovered = hovered(mouseX, mouseY, listX(), listY(), listWidth(), listHeight());
        // -1 keeps rows from reacting to a cursor outside the list. Component rows get it as their y
        // instead, so a dragged slider still follows the cursor's x there.
        final var hoverX = hovered ? mouseX : -1;
        Draw.scissor(listX() - 2.0f, listY(), listWidth() + 4.0f, listHeight());

        // Slots arrive in layout order, so rows are drawn top to bottom.
        for (final var slot : slots) {
            // Rows fully outside the list are skipped.
            if (slot.y + slot.h < listY() || slot.y > listY() + listHeight()) {
                continue;
            }

            switch (slot.kind) {
                case Slot.HEADING -> {
                    // Uppercase module name with a divider out to the edge.
                    final var font = Fonts.semibold(6.5f);
                    final var label = slot.module.getName().toUpperCase();
                    // The label line sits 12px below the slot top, near the bottom of the 20px
                    // heading.
                    final var baseline = slot.y + 20.0f - 8.0f;
                    font.drawString(label, slot.x + 2.0f, baseline - font.getHeight() / 2.0f, 0xFF6E6C80);

                    // The divider starts 6px after the label, which is drawn 2px in, and runs to
                    // the slot's right edge.
                    final var dividerX = slot.x + 8.0f + font.getWidth(label);
                    Draw.drawRect(dividerX, baseline - 0.25f, slot.x + slot.w - dividerX, 0.5f, 0x1CFFFFFF);
                }
                // The Enabled row shows and toggles the module itself, not a setting.
                case Slot.ENABLE -> drawCheck(slot, "Enabled", slot.module.isEnabled(), hoverX, mouseY);
                case Slot.CHECK -> drawCheck(slot, slot.setting.getName(), ((BooleanSetting) slot.setting).get(), hoverX, mouseY);
                default -> {
                    // Component row, drawn flat.
                    slot.component.setBounds(slot.x, slot.y, slot.w);
                    // flat is a static flag shared by all components; the finally resets it even
                    // if render throws, so later renders are not left flat.
                    SettingComponent.flat = true;

                    try {
                        slot.component.render(mouseX, hovered ? mouseY : -1);
                    } finally {
                        SettingComponent.flat = false;
                    }
                }
            }
        }

        Draw.endScissor();

        // Empty only when the query matches nothing in the section or the section's modules are
        // not loaded.
        if (slots.isEmpty()) {
            Fonts.semibold(8.5f).drawCentered("No settings found", listX() + listWidth() / 2.0f, listY() + listHeight() / 2.0f - 6.0f, 0xFFB4B2C2);
        }

        drawScrollbar();
    }

    // Boolean settings as simple left-aligned checkbox rows - none of the
    // switch look modules use.
    private void drawCheck(Slot slot, String name, boolean enabled, int mouseX, int mouseY) {
        // The caller passes -1 for x when the cursor is outside the list, so no row shows hover
        // then.
        final var hovered = hovered(mouseX, mouseY, slot.x, slot.y, slot.w, slot.h);
        final var boxSize = 9.0f;
        final var boxX = slot.x + 3.0f;
        // Centres the 9px box vertically: a 16px row gives boxY = y + 3.5.
        final var boxY = slot.y + (slot.h - boxSize) / 2.0f;

        if (enabled) {
            Draw.drawRoundedRect(boxX, boxY, boxSize, boxSize, 2.5f, 0xFF7C5CFF);
            Fonts.icons(7.0f).drawIcon('\uEA5E', boxX + boxSize / 2.0f, boxY + boxSize / 2.0f, 0xFFFFFFFF);
        } else {
            Draw.drawRoundedRect(boxX, boxY, boxSize, boxSize, 2.5f, hovered ? 0xFF2E2B3C : 0xFF23212E);
            Draw.drawRoundedOutline(boxX, boxY, boxSize, boxSize, 2.5f, 1.0f, hovered ? 0x40FFFFFF : 0x1CFFFFFF);
        }
        final var font = Fonts.medium(8.0f);
        // The label is trimmed to the row width minus the box and 12px of spacing.
        font.drawVCentered(font.trim(name, slot.w - boxSize - 12.0f), boxX + boxSize + 6.0f, slot.y + slot.h / 2.0f + 0.5f, hovered || enabled ? 0xFFFFFFFF : 0xFFB4B2C2);
    }

    // One laid-out row of the client settings list: a module heading, the
    // module's "Enabled" checkbox, a boolean setting, or a component row.
    private static final class Slot {

        /**
         * HEADING, ENABLE and CHECK have their own switch cases; ROW falls to the default branch
         * when drawing.
         */
        public static final int HEADING = 0, ENABLE = 1, CHECK = 2, ROW = 3;
        public final int kind;
        public final float x, y, w, h;
        public final Module module;
        /**
         * Null for HEADING and ENABLE rows.
         */
        public final Setting<?> setting;
        /**
         * Set only for ROW slots; the other kinds leave it null.
         */
        public final SettingComponent<?> component;

        public Slot(int kind, float x, float y, float w, float h, Module module, Setting<?> setting, SettingComponent<?> component) {
            this.kind = kind;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.module = module;
            this.setting = setting;
            this.component = component;
        }
    }

    private static final float HEADING = 20.0f;
    /**
     * Height of one checkbox row; layout, column math and drawCheck's box centring use it.
     */
    private static final float CHECK_ROW = 16.0f;

    private void handleClientSettingsClick(int mouseX, int mouseY, int button) {
        final var x = rightX();
        final var y = panelY();
        final var availableWidth = rightWidth();

        // The close test comes first, so it works on the profile page too.
        if (button == 0 && Widgets.isCloseHovered(x + availableWidth - PAD - 18.0f + 4.0f, y + 11.0f, mouseX, mouseY)) {
            close();
            return;
        }

        if (SECTIONS[section].profiles) {
            handleProfilesClick(mouseX, mouseY, button);
            return;
        }

        final var hovered = hovered(mouseX, mouseY, listX(), listY(), listWidth(), listHeight());

        // Rebuilds the layout at the current animated scroll but without the entry offset, so hits
        // line up with the drawn rows once the page has eased in.
        for (final var slot : layoutClientSettings(listY() + 2.0f - scrollAnimation.getValue())) {
            // Requiring the list hover as well keeps checkbox rows clipped by the scissor from
            // toggling.
            final var inside = hovered && hovered(mouseX, mouseY, slot.x, slot.y, slot.w, slot.h);

            if (slot.kind == Slot.ROW) {
                slot.component.setBounds(slot.x, slot.y, slot.w);
                // Every component row gets the click, not only the one under the cursor; outside
                // the list it receives -1,-1 so rows clipped by the scissor cannot take it.
                slot.component.mouseClicked(hovered ? mouseX : -1, hovered ? mouseY : -1, button);
                continue;
            }

            // Checkboxes react only to the left button; other buttons only reach component rows.
            if (inside && button == 0 && slot.kind == Slot.ENABLE) {
                playClick();
                slot.module.toggle();
            } else if (inside && button == 0 && slot.kind == Slot.CHECK) {
                playClick();
                ((BooleanSetting) slot.setting).toggle();
            }
        }
    }

    // ---- layout profiles ----

    // Panel rects, shared by drawing and hit testing.
    private static final float PROFILE_ROW = 24.0f;
    /**
     * Height of the name bar band; the profile list starts PROFILE_BAR + GAP below listY.
     */
    private static final float PROFILE_BAR = 24.0f;

    // [x, y, w, h]
    private float[] createButton() {
        // Import is 50px at the right inset and Create is 46px, 4px to its left; e.g. listWidth
        // 394 puts Create at listX + 288 and Import at listX + 338.
        return new float[]{listX() + listWidth() - 6.0f - 46.0f - 4.0f - 50.0f, listY() + 4.0f, 46.0f, 16.0f};
    }

    /**
     * E.g. a listWidth of 394 puts Import at listX + 338, 6px in from the list's right edge.
     */
    private float[] importButton() {
        return new float[]{listX() + listWidth() - 6.0f - 50.0f, listY() + 4.0f, 50.0f, 16.0f};
    }

    // [use, share, delete] for the row at y.
    private float[][] profileButtons(float rowY) {
        // E.g. with right edge R, Use spans R - 90 to R - 44, share R - 40 to R - 22 and delete R
        // - 18 to R.
        final var right = listX() + listWidth() - 6.0f;
        // Right to left: delete 18px, share 18px, use 46px, with 4px gaps, all 16px tall and 4px
        // below the row top.
        return new float[][]{
                {right - 18.0f - 4.0f - 18.0f - 4.0f - 46.0f, rowY + 4.0f, 46.0f, 16.0f},
                {right - 18.0f - 4.0f - 18.0f, rowY + 4.0f, 18.0f, 16.0f},
                {right - 18.0f, rowY + 4.0f, 18.0f, 16.0f}
        };
    }

    private void drawSmallButton(Object key, String label, char icon, float[] bounds, boolean primary, int mouseX, int mouseY) {
        // Keys that include the profile name give each row's buttons their own hover eases.
        final var amount = ButtonRenderer.hover(key, hovered(mouseX, mouseY, bounds[0], bounds[1], bounds[2], bounds[3]));

        if (primary) {
            // A primary button's top colour moves at most 30% toward the lighter accent on hover.
            Draw.drawRoundedGradient(bounds[0], bounds[1], bounds[2], bounds[3], 5.0f, Colors.interpolate(0xFF7C5CFF, 0xFF9F8CFF, amount * 0.3f), 0xFF5B3FD9);
        } else {
            Draw.drawRoundedRect(bounds[0], bounds[1], bounds[2], bounds[3], 5.0f, Colors.interpolate(0xFF24222F, 0xFF34304A, amount));
        }

        // A button shows either its label or, when the label is null, its icon.
        if (label != null) {
            final var font = Fonts.semibold(7.0f);
            font.drawCentered(label, bounds[0] + bounds[2] / 2.0f, bounds[1] + bounds[3] / 2.0f - font.getHeight() / 2.0f + 0.5f, 0xFFFFFFFF);
        } else {
            Fonts.icons(8.0f).drawIcon(icon, bounds[0] + bounds[2] / 2.0f, bounds[1] + bounds[3] / 2.0f, Colors.interpolate(0xFFB4B2C2, 0xFFFFFFFF, amount));
        }
    }

    private void drawProfiles(int mouseX, int mouseY) {
        // Profiles are read from the manager every frame, so creates, imports and deletes show on
        // the next draw.
        final var manager = Client.INSTANCE.getProfileManager();

        // Bar: name input + Create + Import.
        final var barX = listX();
        final var barY = listY() + 4.0f;
        // The name field fills the bar up to 6px left of Create.
        final var barWidth = createButton()[0] - 6.0f - barX;
        Draw.drawRoundedRect(barX, barY, barWidth, 16.0f, 5.0f, 0xFF16151E);
        Draw.drawRoundedOutline(barX, barY, barWidth, 16.0f, 5.0f, 1.0f, profileName.isFocused() ? Colors.withAlpha(0xFF7C5CFF, 180) : 0x1CFFFFFF);
        // The field is moved and resized every frame rather than rebuilt, so its text and focus
        // survive layout changes.
        profileName.x = barX + 6.0f;
        profileName.y = barY;
        profileName.width = barWidth - 10.0f;
        profileName.height = 16.0f;
        profileName.render(mouseX, mouseY);

        drawSmallButton("profile-create", "Create", (char) 0, createButton(), true, mouseX, mouseY);
        drawSmallButton("profile-import", "Import", (char) 0, importButton(), false, mouseX, mouseY);

        if (hovered(mouseX, mouseY, importButton()[0], importButton()[1], importButton()[2], importButton()[3])) {
            drawTooltip("Paste a copied share code", importButton()[0] + 25.0f, importButton()[1] - 2.0f);
        }

        // Profile rows - the active one is marked; share copies its code.
        final var listTop = listY() + PROFILE_BAR + GAP;
        // The rows' visible height: the list height less the bar and gap above the first row.
        final var visible = listY() + listHeight() - listTop;
        final var profiles = manager.list();
        // Each row takes 24px plus a 4px gap; e.g. 10 profiles need 280px, less the visible
        // height.
        maxScroll = Math.max(0.0f, profiles.size() * (PROFILE_ROW + 4.0f) - visible);
        // The scroll target is shared with the settings list, so it is clamped again here to the
        // profile bound.
        scrollTarget = Math.max(0.0f, Math.min(maxScroll, scrollTarget));
        scrollAnimation.setTarget(scrollTarget);
        final var scroll = scrollAnimation.update();

        final var hovered = hovered(mouseX, mouseY, listX(), listTop, listWidth(), visible);
        final var hoverX = hovered ? mouseX : -1;
        Draw.scissor(listX() - 2.0f, listTop, listWidth() + 4.0f, visible);

        for (int i = 0; i < profiles.size(); i++) {
            final var profile = profiles.get(i);
            // Rows step 28px: the third profile (i = 2) sits at listTop + 56 - scroll.
            final var rowY = listTop + i * (PROFILE_ROW + 4.0f) - scroll;
            // Profile names compare case-insensitively against the active one, here and when
            // handling clicks.
            final var active = profile.equalsIgnoreCase(manager.getActive());
            // Uses hoverX, which is -1 outside the list, so rows under the scissor edge do not
            // highlight.
            final var rowHover = hovered(hoverX, mouseY, listX(), rowY, listWidth() - 6.0f, PROFILE_ROW);

            // The active row gets an accent fill and outline; other rows brighten on hover.
            Draw.drawRoundedRect(listX(), rowY, listWidth() - 6.0f, PROFILE_ROW, 6.0f, active ? Colors.withAlpha(0xFF7C5CFF, 40) : rowHover ? 0xE0221F2E : 0xCC17161F);

            if (active) {
                Draw.drawRoundedOutline(listX(), rowY, listWidth() - 6.0f, PROFILE_ROW, 6.0f, 1.0f, Colors.withAlpha(0xFF7C5CFF, 150));
            }

            Fonts.icons(8.5f).drawIcon('\uF02C', listX() + 11.0f, rowY + PROFILE_ROW / 2.0f, active ? 0xFF9F8CFF : 0xFF6E6C80);
            final var font = Fonts.semibold(8.0f);
            // Leaves 150px for the icon inset and the row buttons.
            font.drawVCentered(font.trim(profile, listWidth() - 30.0f - 120.0f), listX() + 22.0f, rowY + PROFILE_ROW / 2.0f + 0.5f, 0xFFFFFFFF);

            final var buttons = profileButtons(rowY);

            // The active row shows a label instead of Use, and the click handler skips Use for it
            // too.
            if (active) {
                final var active1 = Fonts.semibold(6.5f);
                active1.drawCentered("ACTIVE", buttons[0][0] + buttons[0][2] / 2.0f, buttons[0][1] + 8.0f - active1.getHeight() / 2.0f + 0.5f, 0xFF9F8CFF);
            } else {
                drawSmallButton("profile-use" + profile, "Use", (char) 0, buttons[0], true, hoverX, mouseY);
            }

            drawSmallButton("profile-share" + profile, null, '\uEA7A', buttons[1], false, hoverX, mouseY);
            drawSmallButton("profile-delete" + profile, null, '\uEB41', buttons[2], false, hoverX, mouseY);

            // The share tooltip sits centred over the share button.
            if (hovered(hoverX, mouseY, buttons[1][0], buttons[1][1], buttons[1][2], buttons[1][3])) {
                drawTooltip("Copy share code", buttons[1][0] + 9.0f, buttons[1][1] - 2.0f);
            }
        }

        Draw.endScissor();
        drawScrollbar();
    }

    private void createProfile() {
        // Passes the field text as typed, empty or not; the name shown comes back from create.
        final var name = Client.INSTANCE.getProfileManager().create(profileName.getText());
        // The field is emptied and unfocused after every create, whatever name came back.
        profileName.setText("");
        profileName.setFocused(false);
        Client.INSTANCE.getNotificationManager().push("Profiles", "Created " + name + " (a copy of your current layout) - it's active now.");
    }

    private void handleProfilesClick(int mouseX, int mouseY, int button) {
        // Only the left button acts on the profiles page.
        if (button != 0) {
            return;
        }

        final var manager = Client.INSTANCE.getProfileManager();

        // The name field takes the click before any button.
        if (profileName.mouseClicked(mouseX, mouseY, button)) {
            return;
        }

        final var create = createButton();

        // Create is tested before Import and the rows, so its rectangle takes precedence.
        if (hovered(mouseX, mouseY, create[0], create[1], create[2], create[3])) {
            playClick();
            createProfile();
            return;
        }

        final var imported = importButton();

        if (hovered(mouseX, mouseY, imported[0], imported[1], imported[2], imported[3])) {
            playClick();
            // importCode returns null when the clipboard holds no code, which selects the failure
            // message.
            final var name = manager.importCode(Client.platform().getClipboard());
            Client.INSTANCE.getNotificationManager().push("Profiles", name == null ? "No profile code on your clipboard - copy one first (it starts with WELSARO1:)." : "Imported " + name + ". Click Use to switch to it.");
            return;
        }

        final var listTop = listY() + PROFILE_BAR + GAP;
        final var visible = listY() + listHeight() - listTop;

        // Clicks outside the visible rows are ignored so rows clipped by the scissor cannot be
        // hit.
        if (!hovered(mouseX, mouseY, listX(), listTop, listWidth(), visible)) {
            return;
        }

        // The list is read again, so rows and hits line up only while the manager returns the same
        // order as when drawn.
        final var profiles = manager.list();
        // Uses the same animated scroll the rows were drawn with.
        final var scroll = scrollAnimation.getValue();

        for (int i = 0; i < profiles.size(); i++) {
            final var profile = profiles.get(i);
            final var buttons = profileButtons(listTop + i * (PROFILE_ROW + 4.0f) - scroll);

            // Use is skipped for the active profile, matching the ACTIVE label that replaces it
            // when drawn.
            if (!profile.equalsIgnoreCase(manager.getActive()) && hovered(mouseX, mouseY, buttons[0][0], buttons[0][1], buttons[0][2], buttons[0][3])) {
                playClick();
                manager.switchTo(profile);
                Client.INSTANCE.getNotificationManager().push("Profiles", "Switched to " + profile);
                return;
            }

            // Share and delete are tested on every row, active included.
            if (hovered(mouseX, mouseY, buttons[1][0], buttons[1][1], buttons[1][2], buttons[1][3])) {
                playClick();
                final var code = manager.exportCode(profile);

                // When exportCode returns null, nothing is copied and no message is shown.
                if (code != null) {
                    Client.platform().setClipboard(code);
                    Client.INSTANCE.getNotificationManager().push("Profiles", "Copied " + profile + "'s share code - paste it to a friend.");
                }

                return;
            }

            if (hovered(mouseX, mouseY, buttons[2][0], buttons[2][1], buttons[2][2], buttons[2][3])) {
                playClick();
                // delete returning false selects the refusal message.
                Client.INSTANCE.getNotificationManager().push("Profiles", manager.delete(profile) ? "Deleted " + profile : "You need at least one profile.");
                return;
            }
        }
    }

    // ---- right block: the module grid ----

    private void drawModsPanel(int mouseX, int mouseY) {
        final var x = rightX();
        final var y = panelY();
        final var availableWidth = rightWidth();
        Widgets.drawPanel(x, y, availableWidth, panelHeight());

        // Page header: category title and its enabled count.
        final var shown = modulesIn(category);
        final var header = category == null ? "All Mods" : category.getDisplayName();
        Fonts.bold(12.0f).drawString(header, x + PAD + 2.0f, y + 8.0f, 0xFFFFFFFF);
        Fonts.regular(7.0f).drawString(enabledCount(shown) + " of " + shown.size() + " enabled", x + PAD + 2.0f, y + HEADER - 17.0f, 0xFF6E6C80);

        // Filter pill and close button.
        drawFilter(x + availableWidth - PAD - 18.0f - 6.0f - filterWidth(), y + 11.0f, mouseX, mouseY);
        Widgets.drawClose("mods-close", x + availableWidth - PAD - 18.0f + 4.0f, y + 11.0f, mouseX, mouseY);

        Draw.drawRect(x + PAD - 2.0f, y + HEADER - 0.5f, availableWidth - 16.0f, 0.5f, 0x1CFFFFFF);
        final var modules = getVisibleModules();
        final var columns = columns();
        final var cardWidth = cardWidth();
        // Ceiling division; e.g. 7 modules in 2 columns give 4 rows.
        final var rows = (modules.size() + columns - 1) / columns;
        // E.g. 4 rows: 4 * 43 - 5 + 4 = 171px of content, less the visible list height.
        maxScroll = Math.max(0.0f, rows * (CARD_HEIGHT + CARD_GAP) - CARD_GAP + 4.0f - listHeight());
        scrollTarget = Math.max(0.0f, Math.min(maxScroll, scrollTarget));
        scrollAnimation.setTarget(scrollTarget);
        final var scroll = scrollAnimation.update();
        // push is the linear progress and page its eased form, which drives the per-row entry lag.
        final var push = pageAnimation.update();
        final var page = FadeAnimation.easeOutCubic(push);

        final var hovered = hovered(mouseX, mouseY, listX(), listY(), listWidth(), listHeight());

        Draw.scissor(listX() - 2.0f, listY(), listWidth() + 4.0f, listHeight());

        for (int i = 0; i < modules.size(); i++) {
            final var row = i / columns;
            // Columns fill left to right: with two columns index 3 is in column 1 of row 1.
            final var cardX = listX() + i % columns * (cardWidth + CARD_GAP);
            // Each row slides in from below with a lag that grows per row
            // (10px at the top, +4 per row) on the same curve.
            final var entryLag = (1.0f - page) * (10 + row * 4);
            // PAD - 6 leaves a 4px top inset before the first row.
            final var cardY = listY() + PAD - 6.0f + row * (CARD_HEIGHT + CARD_GAP) - scroll + entryLag;

            // Cards fully outside the list are skipped; the scissor would hide them anyway.
            if (cardY + CARD_HEIGHT < listY() || cardY > listY() + listHeight()) {
                continue;
            }

            // A cursor outside the list is passed as x = -1 so cards clipped by the scissor do not
            // hover.
            drawCard(modules.get(i), cardX, cardY, cardWidth, hovered ? mouseX : -1, mouseY);
        }

        Draw.endScissor();

        // The empty state shows when the category, filter and search leave no modules.
        if (modules.isEmpty()) {
            final var centerX = listX() + listWidth() / 2.0f;
            final var centerY = listY() + listHeight() / 2.0f;
            Draw.drawCircle(centerX, centerY - 12.0f, 14.0f, 0xFF1C1A26);
            Fonts.icons(13.0f).drawIcon('\uEB1C', centerX, centerY - 12.0f, 0xFF6E6C80);
            Fonts.semibold(8.5f).drawCentered("No mods found", centerX, centerY + 8.0f, 0xFFB4B2C2);
            Fonts.regular(7.0f).drawCentered("Try another search or filter.", centerX, centerY + 20.0f, 0xFF6E6C80);
        }

        drawScrollbar();
    }

    // Each pill is 26px wide.
    private float filterWidth() {
        // Three filters give 78px.
        return Filter.values().length * 26;
    }

    // Segmented All/On/Off filter: a filled rounded pill behind the selected
    // label.
    private void drawFilter(float x, float y, int mouseX, int mouseY) {
        final var fullWidth = filterWidth();
        Draw.drawRoundedRect(x, y, fullWidth, 18.0f, 9.0f, 0xFF16151E);
        Draw.drawRoundedOutline(x, y, fullWidth, 18.0f, 9.0f, 1.0f, 0x1CFFFFFF);

        for (int i = 0; i < Filter.values().length; i++) {
            final var item = Filter.values()[i];
            // Inside this loop fx is the segment's x position.
            final var fx = x + i * 26;
            final var selected = filter == item;
            // Each segment is 26 by 18, the same rectangle handleModsClick tests.
            final var hovered = hovered(mouseX, mouseY, fx, y, 26.0f, 18.0f);

            if (selected) {
                // Filled pill, white label.
                Draw.drawRoundedRect(fx + 2.0f, y + 2.0f, 22.0f, 14.0f, 7.0f, 0xFF7C5CFF);
            }

            final var font = Fonts.semibold(7.0f);
            font.drawCentered(item.label, fx + 13.0f, y + 9.0f - font.getHeight() / 2.0f + 0.5f, selected ? 0xFFFFFFFF : hovered ? 0xFFFFFFFF : 0xFFB4B2C2);
        }
    }

    // Module card: icon tile, name and description, switch and gear.
    private void drawCard(Module module, float x, float y, float width, int mouseX, int mouseY) {
        final var hovered = hovered(mouseX, mouseY, x, y, width, CARD_HEIGHT);
        // The module object itself is the hover key for the whole card.
        final var amount = ButtonRenderer.hover(module, hovered);
        // A new animation starts at the module's current state, so a card never animates on its
        // first frame.
        final var toggle = toggleAnimations.computeIfAbsent(module, it -> new FadeAnimation(it.isEnabled() ? 1.0f : 0.0f, 12.0f));
        toggle.setTarget(module.isEnabled() ? 1.0f : 0.0f);
        // Eased from 0 (off) to 1 (on); it drives the outline, tile, icon colour and switch
        // together.
        final var enabled = toggle.update();

        Draw.drawRoundedRect(x, y, width, CARD_HEIGHT, 6.0f, Colors.interpolate(0xCC17161F, 0xE0221F2E, amount));
        // The outline blends from faint white toward the accent as the toggle eases on.
        Draw.drawRoundedOutline(x, y, width, CARD_HEIGHT, 6.0f, 1.0f, Colors.interpolate(0x1CFFFFFF, Colors.withAlpha(0xFF7C5CFF, 150), enabled));

        // Square icon tile - gradient-lit when enabled.
        final var tile = 24.0f;
        final var tileX = x + 7.0f;
        final var tileY = y + (CARD_HEIGHT - tile) / 2.0f;

        // Near-invisible layers are skipped; between the two thresholds both are drawn and
        // cross-fade.
        if (enabled > 0.01f) {
            Draw.drawRoundedGradient(tileX, tileY, tile, tile, 7.0f, Colors.fade(0xFF7C5CFF, enabled), Colors.fade(0xFF5B3FD9, enabled));
        }

        if (enabled < 0.99f) {
            Draw.drawRoundedRect(tileX, tileY, tile, tile, 7.0f, Colors.fade(0xFF24222F, 1.0f - enabled));
        }

        Fonts.icons(11.0f).drawIcon(module.getIcon(), tileX + tile / 2.0f, tileY + tile / 2.0f, Colors.interpolate(0xFFB4B2C2, 0xFFFFFFFF, enabled));

        final var textX = tileX + tile + 8.0f;
        // Reserves 52px on the right for the switch and gear.
        final var textWidth = width - (textX - x) - 52.0f;
        final var labelFont = Fonts.semibold(8.5f);
        labelFont.drawString(labelFont.trim(module.getName(), textWidth), textX, y + 8.0f, 0xFFFFFFFF);
        final var lineFont = Fonts.regular(6.5f);
        lineFont.drawString(lineFont.trim(module.getDescription(), textWidth), textX, y + CARD_HEIGHT / 2.0f + 2.0f, Colors.interpolate(0xFF6E6C80, 0xFFB4B2C2, amount));

        // The switch is drawn 48px in from the card's right edge, left of the gear.
        ToggleSetting.drawSwitch(x + width - 48.0f, y + CARD_HEIGHT / 2.0f - 5.5f, enabled);

        // Gear - always visible, brightening under the card's hover as well
        // as its own.
        final var gearOver = hovered(mouseX, mouseY, x + width - 22.0f, y + CARD_HEIGHT / 2.0f - 8.0f, 16.0f, 16.0f);
        final var gearAmount = ButtonRenderer.hover("gear" + module.getName(), gearOver);

        if (gearAmount > 0.0f) {
            Draw.drawRoundedRect(x + width - 22.0f, y + CARD_HEIGHT / 2.0f - 8.0f, 16.0f, 16.0f, 5.0f, Colors.withAlpha(0xFFFFFF, (int) (20 * gearAmount)));
        }

        // The gear brightens with its own hover or to half of the card's, whichever is greater.
        Fonts.icons(9.0f).drawIcon('\uEB20', x + width - 14.0f, y + CARD_HEIGHT / 2.0f, Colors.interpolate(0xFF6E6C80, 0xFFFFFFFF, Math.max(gearAmount, amount * 0.5f)));
    }

    /**
     * Reached only while settingsModule is non-null, which render checks before calling.
     */
    private void drawSettingsPanel(int mouseX, int mouseY) {
        final var x = rightX();
        final var y = panelY();
        final var availableWidth = rightWidth();
        Widgets.drawPanel(x, y, availableWidth, panelHeight());

        // Back button leaves the module's settings.
        final var backAmount = ButtonRenderer.hover("settings-back", hovered(mouseX, mouseY, x + 8.0f, y + 10.0f, 20.0f, 20.0f));
        // handleSettingsClick tests the back button at this same 20 by 20 rectangle.
        Draw.drawRoundedRect(x + 8.0f, y + 10.0f, 20.0f, 20.0f, 6.0f, Colors.interpolate(0xFF1C1A26, 0xFF2A2638, backAmount));
        Fonts.icons(9.0f).drawIcon('\uEA60', x + 18.0f, y + 20.0f, Colors.interpolate(0xFFB4B2C2, 0xFFFFFFFF, backAmount));

        // Identity tile lights up with the module - same colors as the card tile.
        final var on = settingsModule.isEnabled();
        Draw.drawRoundedGradient(x + 34.0f, y + 10.0f, 20.0f, 20.0f, 6.0f, on ? 0xFF7C5CFF : 0xFF2A2836, on ? 0xFF5B3FD9 : 0xFF201E2A);
        Fonts.icons(10.0f).drawIcon(settingsModule.getIcon(), x + 44.0f, y + 20.0f, on ? 0xFFFFFFFF : 0xFFB4B2C2);

        // 72px on the right is kept for the reset button and the switch.
        final var nameWidth = availableWidth - 60.0f - 72.0f;
        Fonts.bold(10.0f).drawString(Fonts.bold(10.0f).trim(settingsModule.getName(), nameWidth), x + 60.0f, y + 8.5f, 0xFFFFFFFF);
        Fonts.regular(6.5f).drawString(Fonts.regular(6.5f).trim(settingsModule.getDescription(), nameWidth), x + 60.0f, y + 22.0f, 0xFF6E6C80);

        // Reset - back to defaults, left of the switch.
        final var resetX = resetX();
        final var resetOver = hovered(mouseX, mouseY, resetX, y + 11.0f, 18.0f, 18.0f);
        final var resetAmount = ButtonRenderer.hover("settings-reset", resetOver);
        Draw.drawRoundedRect(resetX, y + 11.0f, 18.0f, 18.0f, 6.0f, Colors.interpolate(0xFF1C1A26, 0xFF2A2638, resetAmount));
        Fonts.icons(8.5f).drawIcon('\uEB15', resetX + 9.0f, y + 20.0f, Colors.interpolate(0xFFB4B2C2, 0xFFFFFFFF, resetAmount));

        if (resetOver) {
            drawTooltip("Reset settings", resetX + 9.0f, y + 9.0f);
        }

        // Shares the card's ease for this module, so a toggle started on the card finishes
        // smoothly here.
        final var toggle = toggleAnimations.computeIfAbsent(settingsModule, it -> new FadeAnimation(it.isEnabled() ? 1.0f : 0.0f, 12.0f));
        toggle.setTarget(on ? 1.0f : 0.0f);
        ToggleSetting.drawSwitch(x + availableWidth - PAD - 22.0f, y + 14.5f, toggle.update());

        Draw.drawRect(x + PAD - 2.0f, y + HEADER - 0.5f, availableWidth - 16.0f, 0.5f, 0x1CFFFFFF);
        // Starts at 4 to match the 4px top inset below; hidden settings are left out both here and
        // when drawing.
        float contentHeight = 4.0f;

        for (final var component : components) {
            if (component.getSetting().isVisible()) {
                contentHeight += component.getHeight();
            }
        }

        maxScroll = Math.max(0.0f, contentHeight - listHeight());
        scrollTarget = Math.max(0.0f, Math.min(maxScroll, scrollTarget));
        scrollAnimation.setTarget(scrollTarget);
        final var pushIn = FadeAnimation.easeOutCubic(pageAnimation.update());
        // Rows start 4px below listY and 12px lower still at the start of the page ease.
        float componentY = listY() + 4.0f - scrollAnimation.update() + (1.0f - pushIn) * 12.0f;
        final var hovered = hovered(mouseX, mouseY, listX(), listY(), listWidth(), listHeight());

        Draw.scissor(listX(), listY(), listWidth(), listHeight());

        for (final var component : components) {
            if (!component.getSetting().isVisible()) {
                continue;
            }

            // Components are given the list width minus 4px, leaving space at the right for the
            // scrollbar.
            component.setBounds(listX(), componentY, listWidth() - 4.0f);
            component.render(mouseX, hovered ? mouseY : -1);
            componentY += component.getHeight();
        }

        Draw.endScissor();
        drawScrollbar();
    }

    // Left of the 22px switch.
    private float resetX() {
        // E.g. at full width rightX + 414 - 10 - 22 - 26 = rightX + 356, placing reset left of the
        // switch.
        return rightX() + rightWidth() - PAD - 22.0f - 26.0f;
    }

    private void drawScrollbar() {
        // Nothing to draw when the content fits.
        if (maxScroll <= 0.0f) {
            return;
        }

        // The track leaves 4px at the top and bottom of the list.
        final var trackHeight = listHeight() - 8.0f;
        // The thumb is sized in proportion to the visible share, never below 20px; e.g. track 200
        // with maxScroll 100 gives 200 * 200 / 300 = 133.3.
        final var thumbHeight = Math.max(20.0f, trackHeight * trackHeight / (trackHeight + maxScroll));
        // Follows the animated value, so the thumb eases with the content.
        final var thumbY = listY() + 4.0f + (trackHeight - thumbHeight) * (scrollAnimation.getValue() / maxScroll);
        // The thumb is a 2px bar 5px in from the right block's edge.
        Draw.drawRoundedRect(rightX() + rightWidth() - 5.0f, thumbY, 2.0f, thumbHeight, 1.0f, 0x50FFFFFF);
    }

    /**
     * Clicks go to the search field first, then tabs and sidebar, then the current page; true is
     * returned for every click.
     */
    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // The search field gets the first chance at a click; taking it drops focus from the
        // profile name field.
        if (search.mouseClicked(mouseX, mouseY, button)) {
            profileName.setFocused(false);
            return true;
        }

        // Only the left button reaches tabs and the sidebar; every click is reported as handled,
        // whatever it hit.
        if (button == 0 && (handleTabClick(mouseX, mouseY) || handleSidebarClick(mouseX, mouseY))) {
            return true;
        }

        // The page branch mirrors the one in render, so a click goes to the page that is showing.
        if (tab == Tab.SETTINGS) {
            handleClientSettingsClick(mouseX, mouseY, button);
        } else if (settingsModule == null) {
            handleModsClick(mouseX, mouseY, button);
        } else {
            handleSettingsClick(mouseX, mouseY, button);
        }

        return true;
    }

    // Categories scroll inside their list; the shortcut row is fixed.
    private boolean handleSidebarClick(int mouseX, int mouseY) {
        final var x = leftX();
        final var availableWidth = leftWidth();
        final var top = navTop();
        final var bottom = navLimit();
        // Walks the same row positions as drawSidebar; inList keeps rows scrolled under the fades
        // or the dock from taking clicks.
        var rowY = top - navScroll;
        final var inList = mouseY >= top && mouseY < bottom;

        if (tab == Tab.SETTINGS) {
            for (int i = 0; i < SECTIONS.length; i++) {
                if (inList && hovered(mouseX, mouseY, x + 6.0f, rowY, availableWidth - 12.0f, NAV_ROW)) {
                    playClick();
                    // Switching sections resets the scroll and replays the page ease but keeps the
                    // search text.
                    section = i;
                    // A click off every row, so the section left behind keeps no focused field.
                    for (final var component : clientComponents.values()) {
                        component.mouseClicked(-1, -1, 0);
                    }
                    scrollTarget = 0.0f;
                    scrollAnimation.setValue(0.0f);
                    pageAnimation.setValue(0.0f);
                    return true;
                }

                rowY += NAV_ROW + 2.0f;
            }
        } else {
            for (int i = -1; i < Category.values().length; i++) {
                if (inList && hovered(mouseX, mouseY, x + 6.0f, rowY, availableWidth - 12.0f, NAV_ROW)) {
                    playClick();
                    // Index -1 is All Mods, selected as a null category.
                    selectCategory(i < 0 ? null : Category.values()[i]);
                    return true;
                }

                rowY += NAV_ROW + 2.0f;
            }
        }

        final var shortcuts = Shortcut.values();
        // Repeats drawSidebar's dock formula, so drawn and clickable buttons match.
        final var shortcutWidth = (availableWidth - 16.0f - 4 * (shortcuts.length - 1)) / shortcuts.length;

        for (int i = 0; i < shortcuts.length; i++) {
            if (hovered(mouseX, mouseY, x + 8.0f + i * (shortcutWidth + 4.0f), shortcutY(), shortcutWidth, SHORTCUT)) {
                playClick();

                switch (shortcuts[i]) {
                    case HUD -> open(new HudEditor());
                    case COSMETICS -> open(new CosmeticsScreen());
                    case SKINS -> open(new SkinsScreen());
                    // Everything else, currently SOCIAL, opens FriendsScreen.
                    default -> open(new FriendsScreen());
                }

                return true;
            }
        }

        return false;
    }

    // Quick-jump destinations from the dock.
    private enum Shortcut {
        /**
         * Declaration order is the dock's left-to-right order in drawing and hit testing.
         */
        HUD("HUD Editor", '\uF22F'),
        COSMETICS("Cosmetics", '\uEE9A'),
        SKINS("Skins", '\uEC0A'),
        SOCIAL("Friends", '\uEB6C');

        private final String label;
        private final char icon;

        Shortcut(String label, char icon) {
            this.label = label;
            this.icon = icon;
        }
    }

    private void handleModsClick(int mouseX, int mouseY, int button) {
        final var x = rightX();
        final var y = panelY();
        final var availableWidth = rightWidth();

        // The close button is tested first, before the filter and the cards.
        if (button == 0 && Widgets.isCloseHovered(x + availableWidth - PAD - 18.0f + 4.0f, y + 11.0f, mouseX, mouseY)) {
            close();
            return;
        }

        final var filterX = x + availableWidth - PAD - 18.0f - 6.0f - filterWidth();

        for (int i = 0; i < Filter.values().length; i++) {
            // A filter click resets the target and replays the entry, but scrollAnimation keeps
            // its value, so the grid eases back to the top.
            if (button == 0 && hovered(mouseX, mouseY, filterX + i * 26, y + 11.0f, 26.0f, 18.0f)) {
                playClick();
                filter = Filter.values()[i];
                scrollTarget = 0.0f;
                pageAnimation.setValue(0.0f);
                return;
            }
        }

        // Clicks outside the list are dropped, so cards clipped by the scissor cannot be hit.
        if (!hovered(mouseX, mouseY, listX(), listY(), listWidth(), listHeight())) {
            return;
        }

        final var modules = getVisibleModules();
        final var columns = columns();
        final var cardWidth = cardWidth();
        // The current animated scroll, so a click during a scroll ease lands where the cards are
        // drawn.
        final var scroll = scrollAnimation.getValue();

        for (int i = 0; i < modules.size(); i++) {
            final var cardX = listX() + i % columns * (cardWidth + CARD_GAP);
            // Matches the drawn card position except for the entry lag, so during the slide-in a
            // click lands on the settled grid.
            final var cardY = listY() + PAD - 6.0f + i / columns * (CARD_HEIGHT + CARD_GAP) - scroll;

            if (!hovered(mouseX, mouseY, cardX, cardY, cardWidth, CARD_HEIGHT)) {
                continue;
            }

            final var module = modules.get(i);
            // The gear or a right-click opens settings; a left-click elsewhere
            // toggles the module.
            final var gear = hovered(mouseX, mouseY, cardX + cardWidth - 24.0f, cardY, 24.0f, CARD_HEIGHT);

            // && binds tighter than ||, so this reads as a right-click anywhere on the card, or a
            // left-click on the gear zone.
            if (button == 1 || button == 0 && gear) {
                playClick();
                openSettings(module);
            } else if (button == 0) {
                // Unlike the other actions, toggling from the card plays no click.
                module.toggle();
            }

            return;
        }
    }

    private void selectCategory(Category category) {
        // Choosing a category also leaves any open module page and restarts scroll and entry.
        this.category = category;
        settingsModule = null;
        scrollTarget = 0.0f;
        scrollAnimation.setValue(0.0f);
        pageAnimation.setValue(0.0f);
    }

    private void openSettings(Module module) {
        // Replaces the grid with this module's page; render and input switch branches once this is
        // non-null.
        settingsModule = module;
        // A fresh component is made for every setting, hidden ones included; visibility is checked
        // at draw and click time.
        components.clear();

        for (final var setting : module.getSettings()) {
            components.add(SettingComponent.create(setting));
        }

        scrollTarget = 0.0f;
        scrollAnimation.setValue(0.0f);
        pageAnimation.setValue(0.0f);
    }

    private void closeSettings() {
        // Clears the page so the grid returns, with scroll and entry reset.
        settingsModule = null;
        components.clear();
        scrollTarget = 0.0f;
        scrollAnimation.setValue(0.0f);
        pageAnimation.setValue(0.0f);
    }

    private void handleSettingsClick(int mouseX, int mouseY, int button) {
        final var x = rightX();
        final var y = panelY();
        final var availableWidth = rightWidth();

        // Back button, at the rectangle drawSettingsPanel draws it.
        if (button == 0 && hovered(mouseX, mouseY, x + 8.0f, y + 10.0f, 20.0f, 20.0f)) {
            playClick();
            closeSettings();
            return;
        }

        // Reset uses the same resetX() rectangle drawSettingsPanel draws.
        if (button == 0 && hovered(mouseX, mouseY, resetX(), y + 11.0f, 18.0f, 18.0f)) {
            playClick();
            settingsModule.resetSettings();
            return;
        }

        // The switch hit area is 30 by 24, larger than the drawn switch.
        if (button == 0 && hovered(mouseX, mouseY, x + availableWidth - PAD - 26.0f, y + 8.0f, 30.0f, 24.0f)) {
            // Toggling from the switch plays no click, like toggling from a card.
            settingsModule.toggle();
            return;
        }

        final var hovered = hovered(mouseX, mouseY, listX(), listY(), listWidth(), listHeight());

        // Hidden settings' components get no click, matching the draw loop that skips them.
        for (final var component : components) {
            if (component.getSetting().isVisible()) {
                // Every visible component gets the click; outside the list it receives -1,-1.
                component.mouseClicked(hovered ? mouseX : -1, hovered ? mouseY : -1, button);
            }
        }
    }

    @Override
    public void mouseReleased(int mouseX, int mouseY, int button) {
        // Releases go to both component lists, so a drag ends whichever page is showing.
        super.mouseReleased(mouseX, mouseY, button);

        for (final var component : components) {
            component.mouseReleased(mouseX, mouseY, button);
        }

        for (final var component : clientComponents.values()) {
            component.mouseReleased(mouseX, mouseY, button);
        }
    }

    @Override
    public void mouseScrolled(int mouseX, int mouseY, double delta) {
        // Wheel over the category rail scrolls the rail itself.
        if (hovered(mouseX, mouseY, leftX(), navTop(), leftWidth(), navLimit() - navTop())) {
            // Moves one row per wheel notch whatever the delta's size; a positive delta scrolls
            // up.
            navScroll = Math.max(0.0f, Math.min(navMaxScroll(), navScroll - (float) Math.signum(delta) * (NAV_ROW + 2.0f)));
            return;
        }

        // 30px per notch, clamped to the last computed maxScroll.
        scrollTarget = Math.max(0.0f, Math.min(maxScroll, scrollTarget - (float) Math.signum(delta) * SCROLL_STEP));
    }

    /**
     * Key order: the profile name field, then settings-tab components, then module-page
     * components, then the search field, then close keys.
     */
    @Override
    public boolean keyPressed(int keyCode) {
        // 256 is the Escape key code.
        if (tab == Tab.SETTINGS && SECTIONS[section].profiles && profileName.isFocused()) {
            // In the profile name field, Escape only drops focus instead of closing the screen.
            if (keyCode == 256) {
                profileName.setFocused(false);
                return true;
            }

            if (profileName.keyPressed(keyCode)) {
                return true;
            }
        }

        if (tab == Tab.SETTINGS) {
            // The first cached component that takes the key stops the search; HashMap iteration
            // order is unspecified.
            for (final var component : clientComponents.values()) {
                if (component.keyPressed(keyCode)) {
                    return true;
                }
            }
        }

        // On the module page components get keys before the search field and the close keys.
        if (settingsModule != null) {
            for (final var component : components) {
                if (component.keyPressed(keyCode)) {
                    return true;
                }
            }

            // Escape that no component took returns to the grid rather than closing the screen.
            if (keyCode == 256) {
                closeSettings();
                return true;
            }
        }

        // The search field gets any key nothing above took, before the close check.
        if (search.keyPressed(keyCode)) {
            return true;
        }

        // Escape closes; the mod-menu key closes too unless the search is
        // focused.
        if (keyCode == 256 || !search.isFocused() && keyCode == Client.INSTANCE.getKeys().getModMenu().key()) {
            close();
            return true;
        }

        return false;
    }

    @Override
    public boolean charTyped(char c) {
        // While the name field has focus it gets every character, handled or not.
        if (tab == Tab.SETTINGS && SECTIONS[section].profiles && profileName.isFocused()) {
            // Returns the field's own result, so a character it refuses is not passed on.
            return profileName.charTyped(c);
        }

        if (tab == Tab.SETTINGS) {
            for (final var component : clientComponents.values()) {
                if (component.charTyped(c)) {
                    return true;
                }
            }
        }

        if (settingsModule != null) {
            for (final var component : components) {
                if (component.charTyped(c)) {
                    return true;
                }
            }
        }

        // The search field gets whatever no component took.
        return search.charTyped(c);
    }

    @Override
    public void tick() {
        // Both fields tick every tick, whether or not they are showing.
        search.tick();
        profileName.tick();
    }

    @Override
    public void onClose() {
        // Settings are written out whenever the screen closes.
        Client.INSTANCE.getConfigManager().save();
    }
}
