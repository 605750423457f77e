/*
 * Lists the waypoints of the current world and edits one of them at a time, reading them from the
 * Waypoints module on each use and writing changes back only through its mutators. selectedId
 * decides the mode: render and mouseClicked both test that it names an existing waypoint, then
 * draw and route clicks to the editor when it does and to the list when it doesn't. The editor
 * keeps a working copy in editName, editColor, editVisible and the three coordinate fields.
 * populateEditorFields loads that copy from a waypoint, and commit pushes the changed values back
 * on Save, Back, Escape, selecting another row, adding a waypoint and closing. init must run
 * before render, because render and the click paths use the text fields without null checks.
 */
package com.welsaro.g;

import com.welsaro.g.Waypoints.Waypoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Waypoint screen: a sidebar on the left, and on the right either the list of this world's
 * waypoints or the editor for the selected one. Layout is recomputed from width and height on
 * every call, so the render and click code must use the same formulas.
 */
public class WaypointsScreen extends Screen {
    private static final float GAP = 6f;
    private static final float HEADER = 40f;
    private static final float PAD = 10f;
    private static final float NAV_ROW = 20f;
    private static final float ROW = 32f;
    private static final float ROW_GAP = 5f;
    private static final float SCROLL_STEP = 30f;
    /**
     * Together with SWATCH_GAP this gives a swatch pitch of 17 px, which drawEditor and
     * editorClick both use to lay out and hit-test the preset grid.
     */
    private static final int SWATCH = 13;
    private static final int SWATCH_GAP = 4;
    private static final int HUE_BAR = 8;

    /**
     * Every preset is already opaque ARGB. The selection outline and editColor still force the
     * alpha to 0xFF, so a match never depends on the alpha byte.
     */
    private static final int[] PRESETS = {
            0xFFFF5555, 0xFFFF9F43, 0xFFFFD93D, 0xFF6BCB77, 0xFF4DD0E1,
            0xFF4D96FF, 0xFF9F8CFF, 0xFFD16BA5, 0xFFFFFFFF, 0xFF8A8D98
    };

    /**
     * The screen keeps no copy of the waypoint list. Every draw, count and lookup asks the module
     * again, so changes made elsewhere show up on the next frame.
     */
    private final Waypoints module;

    /**
     * A null value means list mode. render clears an id whose waypoint no longer exists, so a
     * stale id never reaches drawEditor.
     */
    private String selectedId;

    /**
     * This is the editor's working copy of the selected waypoint. It differs from the module until
     * commit pushes only the values that changed.
     */
    private String editName = "";
    private int editColor = 0xFFFFFFFF;
    private boolean editVisible = true;
    /**
     * This is the list's pixel offset from the top. mouseScrolled and addWaypoint may leave it out
     * of range, and drawList clamps it before it is used.
     */
    private float scroll;
    /**
     * The flag is set by a click on the hue bar and cleared by any mouse release. While it is set,
     * render calls pickHue with the current mouse x on every frame.
     */
    private boolean hueDragging;
    /**
     * These fields stay null until init. tick, mouseReleased, keyPressed and charTyped guard
     * against that, but render and the click handlers don't.
     */
    private TextField nameField;
    private TextField xField;
    private TextField yField;
    private TextField zField;
    /**
     * Only drawEditor writes these bounds, so editorClick always hit-tests the visibility toggle
     * where it was last drawn.
     */
    private float toggleX;
    private float toggleY;
    private float toggleW;
    private float toggleH;

    /**
     * worldKey filters the list. It is null whenever no level is available, which makes
     * visibleList empty and the sidebar show "Not in a world".
     */
    private String worldKey;
    private String dimensionKey;

    public WaypointsScreen(Waypoints module) {
        this.module = module;
    }

    @Override
    public void init() {
        // Each field is created at a placeholder position and size. drawEditor and layoutCoord
        // assign the real bounds on every editor frame, before each render call.
        nameField = new TextField(0, 0, 10, 16).placeholder("Waypoint name").maxLength(32);
        nameField.visible = false;
        // The name is mirrored on every change; coordinates are only read from their fields in
        // commit.
        nameField.onChange(() -> editName = nameField.getText());
        // The coordinate fields hold plain text. Their contents only become numbers through
        // parseCoord inside commit, and text that doesn't parse keeps the stored value.
        xField = new TextField(0, 0, 10, 16).placeholder("X").maxLength(12);
        yField = new TextField(0, 0, 10, 16).placeholder("Y").maxLength(12);
        zField = new TextField(0, 0, 10, 16).placeholder("Z").maxLength(12);
        xField.visible = yField.visible = zField.visible = false;

        // Reading the world here means worldKey is already set before the first render.
        captureWorld();

        // A selection kept from before init is re-applied to the new fields, or dropped if its
        // waypoint is gone.
        if (selectedId != null) {
            Waypoint w = find(selectedId);
            if (w == null) selectedId = null;
            else populateEditorFields(w);
        }
    }

    @Override
    public void onClose() {
        // Closing the screen saves pending editor changes.
        commit();
    }

    @Override
    public void tick() {
        // tick may arrive before init has created the fields.
        if (nameField != null) {
            nameField.tick();
            xField.tick();
            yField.tick();
            zField.tick();
        }
    }

    /**
     * The level is read from worldRenderView(0). When it is missing, both keys are cleared, so
     * nothing from an earlier world stays in the list.
     */
    private void captureWorld() {
        WorldRenderView level = Client.platform().worldRenderView(0);
        if (level != null) {
            worldKey = level.worldKey();
            dimensionKey = level.dimensionKey();
        } else {
            worldKey = null;
            dimensionKey = null;
        }
    }

    /**
     * The width keeps a 12 px margin on each side and is capped at 560. For example, a width of
     * 400 gives 376, and a width of 1000 gives 560.
     */
    private float totalWidth() {
        return Math.min(width - 24, 560);
    }

    /**
     * The height uses the same 12 px margins, capped at 340. For example, a height of 300 gives
     * 276, and panelY then centres it at (300 - 276) / 2 = 12.
     */
    private float outerHeight() {
        return Math.min(height - 24, 340);
    }

    private float panelY() {
        return (height - outerHeight()) / 2f;
    }

    private float leftX() {
        return (width - totalWidth()) / 2f;
    }

    /**
     * The sidebar takes 32% of the total width, up to 140 px. A total of 376 gives 120.32, and a
     * total of 560 would give 179.2, so it is capped to 140.
     */
    private float leftWidth() {
        return Math.min(140f, totalWidth() * 0.32f);
    }

    private float rightX() {
        return leftX() + leftWidth() + GAP;
    }

    /**
     * The right panel gets whatever is left after the sidebar and the gap. For example, 560 - 140
     * - 6 = 414.
     */
    private float rightWidth() {
        return totalWidth() - leftWidth() - GAP;
    }

    private float listX() {
        return rightX() + PAD;
    }

    private float listWidth() {
        return rightWidth() - PAD * 2;
    }

    private float listY() {
        return panelY() + HEADER + GAP;
    }

    /**
     * The list runs from just below the header to 8 px above the panel's bottom edge. listClick
     * and mouseScrolled use exactly these bounds as their hit region.
     */
    private float listHeight() {
        return panelY() + outerHeight() - 8 - listY();
    }

    /**
     * This one formula places the sidebar's New Waypoint button for both drawSidebar and
     * mouseClicked, 28 px above the bottom of the panel.
     */
    private float newButtonY() {
        return panelY() + outerHeight() - 28;
    }

    private boolean inThisWorld(Waypoint w) {
        // Waypoints are matched on world key only, so the list shows every dimension of the
        // current world.
        return worldKey != null && w.worldKey().equals(worldKey);
    }

    /**
     * The list is rebuilt on every call in the module's order. Row index i therefore means the
     * same waypoint in drawList and listClick only while the module list doesn't change between
     * them.
     */
    private List<Waypoint> visibleList() {
        List<Waypoint> list = new ArrayList<>();
        if (worldKey == null) return list;
        for (Waypoint w : module.getWaypoints()) {
            if (inThisWorld(w)) list.add(w);
        }
        return list;
    }

    /**
     * This uses the same filter as visibleList, but only counts matches instead of building a
     * list. The sidebar badge calls it on every frame.
     */
    private int countThisWorld() {
        int n = 0;
        for (Waypoint w : module.getWaypoints()) if (inThisWorld(w)) ++n;
        return n;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        // Re-read every frame so the list and counts follow a world change while the screen is
        // open. With no level, worldKey is null and the list is empty.
        captureWorld();
        // A hue drag has no move events of its own. It follows the mouse here on every frame until
        // mouseReleased clears it.
        if (hueDragging) pickHue(mouseX);
        // Outside a world the full menu background is drawn. Inside one, a translucent black layer
        // dims the game behind the panels.
        if (!inWorld()) {
            Draw.drawMenuBackground(width, height);
        } else {
            Draw.drawRect(0, 0, width, height, 0x90000000);
        }

        drawSidebar(mouseX, mouseY);

        // If the selected waypoint has been removed, drop the selection and hide the editor fields
        // before falling back to the list.
        if (selectedId != null && find(selectedId) != null) {
            drawEditor(mouseX, mouseY);
        } else {
            selectedId = null;
            nameField.visible = xField.visible = yField.visible = zField.visible = false;
            drawList(mouseX, mouseY);
        }
    }

    private void drawSidebar(int mouseX, int mouseY) {
        // The sidebar uses the full panel height, and its header uses the same HEADER height as
        // the list, so both headers line up.
        float x = leftX(), y = panelY(), w = leftWidth(), h = outerHeight();
        Widgets.drawPanel(x, y, w, h);

        Draw.drawRoundedGradient(x, y, w, HEADER, 8f, 0xFF7C5CFF, 0xFF5B3FD9);
        // Covers the gradient's rounded bottom corners so the header meets the panel body square.
        Draw.drawRect(x, y + HEADER - 8f, w, 8f, 0xFF5B3FD9);
        Logo.draw(x + 8, y + 8, 24);
        Fonts.bold(10f).drawString("WELSARO", x + 36, y + 9.5f, 0xFFFFFFFF);
        Fonts.medium(6.5f).drawString("Waypoints - v" + Client.VERSION, x + 36, y + 22f, 0xD0FFFFFF);

        float ny = y + HEADER + GAP;
        Fonts.semibold(6.5f).drawString("THIS WORLD", x + 12, ny, 0xFF6E6C80);
        ny += 12f;
        // The single world row is always drawn active. Without a world its count badge shows "-"
        // instead of a number.
        drawNavItem(worldKey == null ? "Not in a world" : worldLabel(worldKey), '\ueB54',
                worldKey == null ? "-" : String.valueOf(countThisWorld()),
                true, x + 6, ny, w - 12, mouseX, mouseY);

        float by = newButtonY();
        float bw = w - 16;
        // The button is drawn disabled under the same condition mouseClicked checks. A click on it
        // is consumed either way.
        boolean canAddNow = inWorld() && module.canEdit();
        boolean hov = Draw.isHovered(mouseX, mouseY, x + 8, by, bw, 20);
        ButtonRenderer.drawBackground("wp-new", x + 8, by, bw, 20, ButtonRenderer.Style.ACCENT, hov, canAddNow);
        ButtonRenderer.drawLabel("wp-new", "New Waypoint", '\uEB0B', x + 8, by, bw, 20, ButtonRenderer.Style.ACCENT, canAddNow);
    }

    private void drawNavItem(String label, char icon, String count, boolean active, float x, float y, float w, int mouseX, int mouseY) {
        float h = NAV_ROW;
        boolean hov = Draw.isHovered(mouseX, mouseY, x, y, w, h);
        if (active) {
            Draw.drawRoundedRect(x, y, w, h, 6, Colors.withAlpha(0xFF7C5CFF, 46));
            Draw.drawRoundedRect(x, y + 4, 2.5f, h - 8, 1.25f, 0xFF7C5CFF);
        } else if (hov) {
            Draw.drawRoundedRect(x, y, w, h, 6, Colors.withAlpha(0x00FFFFFF, 14));
        }
        int text = active ? 0xFFFFFFFF : 0xFFB4B2C2;
        Fonts.icons(8.5f).drawIcon(icon, x + 13, y + h / 2f, active ? 0xFF9F8CFF : text);
        Fonts.medium(8f).drawVCentered(label, x + 24, y + h / 2f + 0.5f, text);
        SmoothFont cfont = Fonts.semibold(6.5f);
        // The count pill is the text width plus 8, and at least 14 px wide. A count 10 px wide
        // gives 18, and a single narrow digit stays at 14.
        float cw = Math.max(14, cfont.getWidth(count) + 8f);
        Draw.drawRoundedRect(x + w - cw - 4, y + 4, cw, h - 8, (h - 8) / 2f,
                active ? Colors.withAlpha(0xFF7C5CFF, 120) : 0xFF22202C);
        cfont.drawCentered(count, x + w - 4 - cw / 2f, y + h / 2f - cfont.getHeight() / 2f + 0.5f,
                active ? 0xFFFFFFFF : 0xFFB4B2C2);
    }

    private void drawList(int mouseX, int mouseY) {
        float x = rightX(), y = panelY(), w = rightWidth(), h = outerHeight();
        Widgets.drawPanel(x, y, w, h);

        Fonts.bold(11f).drawString("This World", x + 14, y + 11, 0xFFFFFFFF);
        List<Waypoint> in = visibleList();
        // The subtitle counts this world's waypoints only, and uses the singular for exactly one
        // waypoint.
        Fonts.medium(7f).drawString(in.size() + (in.size() == 1 ? " waypoint" : " waypoints"), x + 14, y + 25, 0xFFB4B2C2);
        Widgets.drawClose("wp-close", x + w - 12 - 18, y + 11, mouseX, mouseY);

        float lx = listX(), ly = listY(), lw = listWidth(), lh = listHeight();
        // Clamp scroll to [0, rows × 37 - list height]. For example, 10 rows in a 200 px list
        // allow 370 - 200 = 170. This also pulls the Float.MAX_VALUE set by addWaypoint down to
        // the bottom.
        scroll = Math.max(0, Math.min(Math.max(0, in.size() * (ROW + ROW_GAP) - lh), scroll));
        // The clip covers the whole panel width but only the list's vertical band, so cards
        // scrolled above or below it are cut at the header and the bottom margin.
        Draw.scissor(x, ly, w, lh);
        if (in.isEmpty()) {
            String msg = worldKey == null ? "Join a world to see its waypoints." : "No waypoints in this world yet.";
            Fonts.regular(8f).drawCentered(msg, x + w / 2f, ly + lh / 2f - 4, 0xFF6E6C80);
        }
        for (int i = 0; i < in.size(); i++) {
            // Rows are spaced 37 px apart (ROW 32 + ROW_GAP 5). For example, row 3 with a scroll
            // of 50 starts at ly + 111 - 50 = ly + 61.
            float ry = ly + i * (ROW + ROW_GAP) - scroll;
            // Skip rows entirely outside the list; the scissor clips the partly visible ones.
            if (ry + ROW < ly || ry > ly + lh) continue;
            drawCard(in.get(i), lx, ry, lw, mouseX, mouseY);
        }
        Draw.endScissor();
    }

    private void drawCard(Waypoint w, float x, float y, float width, int mouseX, int mouseY) {
        float h = ROW;
        // Rows scrolled under the scissor still get mouse coordinates, so hover effects are
        // limited to the visible list band.
        boolean inList = mouseY >= listY() && mouseY < listY() + listHeight();
        float prog = Draw.isHovered(mouseX, mouseY, x, y, width, h) && inList ? 1f : 0f;
        Draw.drawRoundedRect(x, y, width, h, 4, Colors.interpolate(0xCC17161F, 0xE0221F2E, prog));

        // The stored colour is drawn opaque whatever its alpha. Hidden waypoints get a faded
        // stripe at alpha 90 but keep a full-colour square.
        int col = w.color() | 0xFF000000;
        Draw.drawRoundedRect(x, y, 3, h, 4, w.visible() ? col : Colors.withAlpha(col, 90));
        Draw.drawRoundedRect(x + PAD - 1, y + h / 2f - 5, 10, 10, 2, col);

        SmoothFont title = Fonts.semibold(8.5f);
        // The title and subtitle are trimmed to the card width minus 86 px, which leaves room for
        // the square on the left and the two icons on the right.
        title.drawString(title.trim(w.name(), width - 86), x + PAD + 14, y + 6, w.visible() ? 0xFFFFFFFF : 0xFF6E6C80);
        // Coordinates are floored before the int cast, so -0.5 shows as -1 rather than 0.
        String coords = (int) Math.floor(w.x()) + ", " + (int) Math.floor(w.y()) + ", "
                + (int) Math.floor(w.z()) + "  \u00B7  " + worldLabel(w.worldKey()) + " ("
                + dimensionLabel(w.dimensionKey()) + ")";
        SmoothFont sub = Fonts.regular(6.5f);
        sub.drawString(sub.trim(coords, width - 86), x + PAD + 14, y + 18, 0xFF6E6C80);

        // The delete icon is centred 22 px from the card's right edge and the visibility icon 44
        // px from it. Each hit zone starts 8 px left of its icon and is 20 px wide.
        float bx = x + width - 22f;
        float vis = x + width - 44f;
        float cy = y + h / 2f;
        boolean hovVis = Draw.isHovered(mouseX, mouseY, vis - 8, y, 20, h) && inList;
        boolean hovDel = Draw.isHovered(mouseX, mouseY, bx - 8, y, 20, h) && inList;
        Fonts.icons(9f).drawIcon(w.visible() ? '\uEA9A' : '\uEB55', vis, cy, hovVis ? 0xFFFFFFFF : 0xFFB4B2C2);
        Fonts.icons(9f).drawIcon('\uEB41', bx, cy, hovDel ? 0xFFE5484D : 0xFFB4B2C2);
    }

    private void drawEditor(int mouseX, int mouseY) {
        // This lookup can't return null, because render only calls drawEditor after the same find
        // succeeded in the same frame.
        Waypoint w = find(selectedId);
        float x = rightX(), y = panelY(), w2 = rightWidth(), h = outerHeight();
        Widgets.drawPanel(x, y, w2, h);

        boolean backHov = Draw.isHovered(mouseX, mouseY, x + PAD, y + PAD + 1, 18, 18);
        Fonts.icons(10f).drawIcon('\uEA60', x + PAD + 9f, y + PAD + 10f, backHov ? 0xFFFFFFFF : 0xFFB4B2C2);
        Fonts.bold(11f).drawString("Edit Waypoint", x + PAD + 22f, y + PAD + 1f, 0xFFFFFFFF);
        Widgets.drawClose("wp-close", x + w2 - 12 - 18, y + 11, mouseX, mouseY);

        float fx2 = x + PAD, fieldW = w2 - PAD * 2;
        // Controls are stacked downward from cy. editorClick sums these same offsets by hand, so
        // changing any of them moves the click targets too.
        float cy = y + HEADER + 4;
        SmoothFont lab = Fonts.semibold(7f);
        lab.drawString("NAME", fx2, cy, 0xFF6E6C80);
        cy += 11;
        // The field is made visible again on every frame, because the list path in render hides
        // it.
        nameField.visible = true;
        nameField.x = fx2;
        nameField.y = cy;
        nameField.width = fieldW;
        nameField.height = 16;
        nameField.render(mouseX, mouseY);
        cy += 16 + 10;

        lab.drawString("COLOUR", fx2, cy, 0xFF6E6C80);
        cy += 11;
        Draw.drawRoundedRect(fx2, cy, 16, 16, 4, editColor | 0xFF000000);
        Draw.drawRoundedOutline(fx2, cy, 16, 16, 4, 1f, 0x1CFFFFFF);
        float hx = fx2 + 22;
        float hw = fieldW - 22;
        // The 8 px hue bar is centred on the 16 px colour preview: cy + 8 - 4.
        float hy = cy + 8 - HUE_BAR / 2f;
        drawHueBar(hx, hy, hw);
        // getHue is taken to lie in [0, 1]. For example, a hue of 0.5 on a 200 px bar puts the
        // marker 100 px in.
        float hmx = hx + Colors.getHue(editColor) * hw;
        Draw.drawRect(hmx - 0.5f, hy - 2, 1.5f, HUE_BAR + 4, 0xFFFFFFFF);

        // The swatch grid starts SWATCH + 11 = 24 px below cy, which is 8 px below the 16 px
        // preview.
        float prY = cy + SWATCH + 11;
        // Swatches per row, at 17 px each. For fieldW 200, (200 + 4) / 17 = 12, so all ten fit in
        // one row. The minimum of 1 keeps i / per and i % per defined on very narrow panels.
        int per = Math.max(1, (int) ((fieldW + SWATCH_GAP) / (SWATCH + SWATCH_GAP)));
        for (int i = 0; i < PRESETS.length; i++) {
            float sx = fx2 + (i % per) * (SWATCH + SWATCH_GAP);
            float sy = prY + (i / per) * (SWATCH + SWATCH_GAP);
            Draw.drawRoundedRect(sx, sy, SWATCH, SWATCH, 3, PRESETS[i]);
            int pure = PRESETS[i] | 0xFF000000;
            // At most one swatch gets the outline, the one whose opaque colour equals editColor. A
            // hue picked from the bar usually matches none.
            if (pure == (editColor | 0xFF000000)) {
                Draw.drawRoundedOutline(sx - 1, sy - 1, SWATCH + 2, SWATCH + 2, 4, 1.4f, 0xFFFFFFFF);
            }
        }

        // Ceiling division gives the number of swatch rows, so the WORLD section starts below the
        // last one.
        float ny = prY + ((PRESETS.length + per - 1) / per) * (SWATCH + SWATCH_GAP) + 8;
        lab.drawString("WORLD", fx2, ny, 0xFF6E6C80);
        ny += 11;
        Fonts.regular(8f).drawString(worldLabel(w.worldKey()) + "  \u00B7  " + dimensionLabel(w.dimensionKey()),
                fx2, ny, 0xFFB4B2C2);
        ny += 15;

        lab.drawString("POSITION", fx2, ny, 0xFF6E6C80);
        ny += 11;
        float coordGap = 6f;
        // Three fields share the width with two 6 px gaps. For example, a fieldW of 394 gives (394
        // - 12) / 3 ≈ 127.3 px per field.
        float coordW = (fieldW - coordGap * 2) / 3f;
        layoutCoord(xField, fx2, ny, coordW, mouseX, mouseY);
        layoutCoord(yField, fx2 + coordW + coordGap, ny, coordW, mouseX, mouseY);
        layoutCoord(zField, fx2 + (coordW + coordGap) * 2, ny, coordW, mouseX, mouseY);
        ny += 24;

        // editorClick hit-tests the toggle against these bounds as stored by the last render.
        float tw = 78, th = 16;
        toggleX = fx2;
        toggleY = ny;
        toggleW = tw;
        toggleH = th;
        boolean hovTg = Draw.isHovered(mouseX, mouseY, toggleX, toggleY, tw, th);
        ButtonRenderer.drawBackground("wp-visible", toggleX, toggleY, tw, th, ButtonRenderer.Style.DEFAULT, hovTg, true);
        ButtonRenderer.drawLabel("wp-visible", editVisible ? "Shown" : "Hidden",
                editVisible ? '\uEA9A' : '\uEB55', toggleX, toggleY, tw, th, ButtonRenderer.Style.DEFAULT, true);

        // Save and Delete sit 30 px above the panel bottom. Each takes half the width minus half
        // of the 8 px gap, and editorClick repeats these numbers.
        float by = y + h - 12 - 18;
        float bw = (fieldW - 8) / 2f;
        boolean hovSave = Draw.isHovered(mouseX, mouseY, fx2, by, bw, 18);
        ButtonRenderer.drawBackground("wp-save", fx2, by, bw, 18, ButtonRenderer.Style.ACCENT, hovSave, true);
        ButtonRenderer.drawLabel("wp-save", "Save", '\uEA5E', fx2, by, bw, 18, ButtonRenderer.Style.ACCENT, true);
        boolean hovDel = Draw.isHovered(mouseX, mouseY, fx2 + bw + 8, by, bw, 18);
        ButtonRenderer.drawBackground("wp-delete", fx2 + bw + 8, by, bw, 18, ButtonRenderer.Style.DANGER, hovDel, true);
        ButtonRenderer.drawLabel("wp-delete", "Delete", '\uEB41', fx2 + bw + 8, by, bw, 18, ButtonRenderer.Style.DANGER, true);
    }

    private void drawHueBar(float x, float y, float w) {
        // Seven stops make six segments, with red at both ends so the bar wraps.
        int[] stops = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
        // Each of the six segments blends one stop into the next across a sixth of the width.
        float step = w / 6f;
        for (int i = 0; i < 6; i++) {
            Draw.drawGradientRect(x + i * step, y, step, HUE_BAR, stops[i], stops[i + 1], true);
        }
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // Only the left button is handled. Other buttons return false, so the base screen never
        // sees them consumed here.
        if (button != 0) return false;
        float x = rightX(), y = panelY(), w = rightWidth();
        // The close button sits in the same place in both modes, so it is checked first, before
        // the mode decides where the click goes.
        if (Widgets.isCloseHovered(x + w - 12 - 18, y + 11, mouseX, mouseY)) {
            playClick();
            close();
            return true;
        }

        float lx = leftX(), lw = leftWidth();
        if (Draw.isHovered(mouseX, mouseY, lx + 8, newButtonY(), lw - 16, 20)) {
            if (inWorld() && module.canEdit()) {
                playClick();
                addWaypoint();
            }
            return true;
        }

        // Same test render uses to pick editor or list, so clicks go to whichever was drawn.
        if (selectedId != null && find(selectedId) != null) {
            return editorClick(mouseX, mouseY);
        }
        return listClick(mouseX, mouseY);
    }

    private boolean listClick(int mouseX, int mouseY) {
        // Only clicks outside the list area fall through. Inside it, the click is consumed even
        // when no row is hit.
        if (!Draw.isHovered(mouseX, mouseY, rightX(), listY(), rightWidth(), listHeight())) return false;
        List<Waypoint> in = visibleList();
        float ly = listY();
        // The outer check already limits hits to the visible list band, so a row scrolled out of
        // view can't be clicked through the header.
        for (int i = 0; i < in.size(); i++) {
            float ry = ly + i * (ROW + ROW_GAP) - scroll;
            if (!Draw.isHovered(mouseX, mouseY, listX(), ry, listWidth(), ROW)) continue;
            Waypoint w = in.get(i);
            // Icon offsets (-44 and -22 from the right) and the 20 px hit zones must match
            // drawCard. Delete is tested before the visibility toggle.
            float vis = listX() + listWidth() - 44f;
            float bx = listX() + listWidth() - 22f;
            if (Draw.isHovered(mouseX, mouseY, bx - 8, ry, 20f, ROW)) {
                playClick();
                module.remove(w.id());
                return true;
            }
            if (Draw.isHovered(mouseX, mouseY, vis - 8, ry, 20f, ROW)) {
                playClick();
                // Visibility toggled from the list goes to the module straight away. It doesn't
                // touch the editor's working copy.
                module.setVisible(w.id(), !w.visible());
                return true;
            }
            playClick();
            // select commits any open editor before switching. In practice the list is only
            // reached with no valid selection, so that commit does nothing here.
            select(w.id());
            return true;
        }
        // A click anywhere inside the list area is consumed, including empty space below the last
        // row.
        return true;
    }

    private boolean editorClick(int mouseX, int mouseY) {
        float x = rightX(), y = panelY(), w2 = rightWidth(), h = outerHeight();
        // The back hit area is 24 px wide, wider than the 18 px icon, so it also takes part of the
        // title.
        if (Draw.isHovered(mouseX, mouseY, x + PAD, y + PAD + 1, 24, 18)) {
            playClick();
            commit();
            selectedId = null;
            nameField.setFocused(false);
            xField.setFocused(false);
            yField.setFocused(false);
            zField.setFocused(false);
            nameField.visible = false;
            return true;
        }

        // every field gets the click, so the ones not hit can drop their focus
        boolean trapped = nameField.mouseClicked(mouseX, mouseY, 0)
                | xField.mouseClicked(mouseX, mouseY, 0)
                | yField.mouseClicked(mouseX, mouseY, 0)
                | zField.mouseClicked(mouseX, mouseY, 0);
        if (trapped) return true;

        float fx2 = x + PAD, fieldW = w2 - PAD * 2;
        // Rebuilds the editor's y offsets by hand: header + 4, NAME label 11, name field 16, gap
        // 10, COLOUR label 11. This must stay in step with drawEditor, or clicks land on the wrong
        // control.
        float cy = y + HEADER + 4 + 11 + 16 + 10 + 11;
        // SWATCH + 9 equals the 22 px offset drawEditor uses for the hue bar. The hit area is 3 px
        // taller than the bar on each side so it is easier to grab.
        if (Draw.isHovered(mouseX, mouseY, fx2 + SWATCH + 9, cy + 8 - HUE_BAR / 2f - 3,
                fieldW - SWATCH - 9, HUE_BAR + 6)) {
            hueDragging = true;
            pickHue(mouseX);
            return true;
        }

        // This uses the same grid formula as drawEditor, so the hit squares match the drawn
        // swatches for every panel width.
        float prY = cy + SWATCH + 11;
        int per = Math.max(1, (int) ((fieldW + SWATCH_GAP) / (SWATCH + SWATCH_GAP)));
        for (int i = 0; i < PRESETS.length; i++) {
            float sx = fx2 + (i % per) * (SWATCH + SWATCH_GAP);
            float sy = prY + (i / per) * (SWATCH + SWATCH_GAP);
            if (Draw.isHovered(mouseX, mouseY, sx, sy, SWATCH, SWATCH)) {
                playClick();
                // A preset sets editColor only. The waypoint changes when commit runs.
                editColor = PRESETS[i] | 0xFF000000;
                return true;
            }
        }

        // Because this uses the stored bounds, the toggle hit area follows whatever drawEditor
        // laid out on the last frame.
        if (Draw.isHovered(mouseX, mouseY, toggleX, toggleY, toggleW, toggleH)) {
            playClick();
            editVisible = !editVisible;
            return true;
        }

        float by = y + h - 12 - 18;
        float bw = (fieldW - 8) / 2f;
        // Save commits but keeps the editor open, so further edits continue from the saved values.
        if (Draw.isHovered(mouseX, mouseY, fx2, by, bw, 18)) {
            playClick();
            commit();
            return true;
        }
        if (Draw.isHovered(mouseX, mouseY, fx2 + bw + 8, by, bw, 18)) {
            playClick();
            // Clear the selection first so the removed waypoint is no longer treated as being
            // edited. Unsaved edits to it are dropped.
            String id = selectedId;
            selectedId = null;
            nameField.setFocused(false);
            nameField.visible = false;
            module.remove(id);
            return true;
        }
        // Every click that reaches the editor is consumed, even one outside the right panel.
        return true;
    }

    @Override
    public void mouseReleased(int mouseX, int mouseY, int button) {
        // Any button release ends a hue drag, wherever the mouse is.
        hueDragging = false;
        if (nameField != null) {
            nameField.mouseReleased(mouseX, mouseY, button);
            xField.mouseReleased(mouseX, mouseY, button);
            yField.mouseReleased(mouseX, mouseY, button);
            zField.mouseReleased(mouseX, mouseY, button);
        }
    }

    @Override
    public void mouseScrolled(int mouseX, int mouseY, double delta) {
        // Only the list scrolls. signum gives one fixed step per notch whatever the delta size;
        // drawList clamps the result.
        if (selectedId == null && Draw.isHovered(mouseX, mouseY, rightX(), listY(), rightWidth(), listHeight()))
            scroll -= (float) Math.signum(delta) * SCROLL_STEP;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        // A focused field gets keys first. 256 is GLFW's Escape: in the editor it saves and
        // returns to the list, and from the list it closes the screen.
        if (nameField != null && nameField.isFocused() && nameField.keyPressed(keyCode)) return true;
        if (xField != null && xField.isFocused() && xField.keyPressed(keyCode)) return true;
        if (yField != null && yField.isFocused() && yField.keyPressed(keyCode)) return true;
        if (zField != null && zField.isFocused() && zField.keyPressed(keyCode)) return true;
        if (keyCode == 256) {
            if (selectedId != null) {
                commit();
                selectedId = null;
                nameField.setFocused(false);
                xField.setFocused(false);
                yField.setFocused(false);
                zField.setFocused(false);
                nameField.visible = false;
                return true;
            }
            close();
            return true;
        }
        // Other keys, and Escape that a focused field already handled, fall through to the base
        // screen only when no field took them.
        return super.keyPressed(keyCode);
    }

    @Override
    public boolean charTyped(char c) {
        // Typed characters are offered to each field in turn; the first one that accepts the
        // character stops the chain.
        if (nameField != null && nameField.charTyped(c)) return true;
        if (xField != null && xField.charTyped(c)) return true;
        if (yField != null && yField.charTyped(c)) return true;
        if (zField != null && zField.charTyped(c)) return true;
        return super.charTyped(c);
    }

    private void pickHue(int mouseX) {
        // pickHue only needs the right panel's x and width, so it can run from render during a
        // drag without any editor state.
        float x = rightX();
        // Same geometry as the hue bar in drawEditor (x + PAD + 22, width fieldW - 22). If either
        // changes, the picked hue drifts from the marker.
        float hx = x + PAD + SWATCH + 9;
        float hw = rightWidth() - PAD * 2 - SWATCH - 9;
        // t is the mouse position along the bar. For example, with hw = 200 and the mouse 50 px
        // past hx, t = 0.25.
        float t = (mouseX - hx) / hw;
        // t is clamped to [0, 0.999], so dragging past either end still picks the end colour. The
        // low 24 bits are kept and the alpha is forced to opaque.
        editColor = Colors.fromHue(Math.max(0f, Math.min(0.999f, t))) & 0xFFFFFF;
        editColor |= 0xFF000000;
    }

    private Waypoint find(String id) {
        // This is a linear search by id. A null id matches nothing, so find returns null instead
        // of failing.
        for (Waypoint waypoint : module.getWaypoints()) if (waypoint.id().equals(id)) return waypoint;
        return null;
    }

    private void select(String id) {
        // Pending edits of the previous selection are saved before switching.
        commit();
        // The lookup happens after commit, so it sees the module's state after the previous
        // waypoint's changes were pushed.
        Waypoint w = find(id);
        if (w == null) {
            selectedId = null;
            nameField.visible = xField.visible = yField.visible = zField.visible = false;
            return;
        }
        selectedId = id;
        populateEditorFields(w);
    }

    /**
     * This loads the waypoint's name, colour, visibility and coordinates into the working copy and
     * the fields. Focus is cleared so that keys go to the screen until the user clicks a field.
     */
    private void populateEditorFields(Waypoint w) {
        editName = w.name();
        editColor = w.color() | 0xFF000000;
        editVisible = w.visible();
        nameField.setText(editName);
        nameField.visible = true;
        nameField.setFocused(false);
        xField.setText(coordText(w.x()));
        yField.setText(coordText(w.y()));
        zField.setText(coordText(w.z()));
        xField.visible = yField.visible = zField.visible = true;
        xField.setFocused(false);
        yField.setFocused(false);
        zField.setFocused(false);
    }

    /**
     * A coordinate field is placed and drawn on each editor frame. Its height is fixed at 16, like
     * the name field.
     */
    private void layoutCoord(TextField f, float x, float y, float w, int mouseX, int mouseY) {
        f.visible = true;
        f.x = x;
        f.y = y;
        f.width = w;
        f.height = 16;
        f.render(mouseX, mouseY);
    }

    private static String coordText(double v) {
        if (!Double.isFinite(v)) return "0";
        // Whole values print without ".0" (64.0 → "64"). Below 1e15 the long cast is exact.
        // Anything else is rounded to 2 decimals (12.345 → "12.35"), and non-finite values show
        // "0".
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return Long.toString((long) v);
        // For example, 12.345 becomes 1234.5 after multiplying by 100, rounds to 1235, and is
        // divided back to 12.35.
        return String.valueOf(Math.round(v * 100d) / 100d);
    }

    private static double parseCoord(String text, double fallback) {
        // Blank, unparseable or non-finite text keeps the stored coordinate, so clearing a field
        // leaves the position unchanged.
        if (text == null || text.trim().isEmpty()) return fallback;
        try {
            // parseDouble accepts any Java double literal after trimming, so " 1e3 " gives 1000.
            double v = Double.parseDouble(text.trim());
            return Double.isFinite(v) ? v : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void addWaypoint() {
        // Pending edits of an open editor are saved first, as Back, Escape and another pick do.
        commit();
        // The default number counts waypoints in every world, not just this one. A null from
        // addHere means nothing was added and the screen is left as is.
        if (module.addHere("Waypoint " + (module.getWaypoints().size() + 1)) != null) {
            selectedId = null;
            nameField.setFocused(false);
            nameField.visible = false;
            xField.visible = yField.visible = zField.visible = false;
            // Jump to the end of the list; drawList clamps this to the real maximum.
            scroll = Float.MAX_VALUE;
        }
    }

    /**
     * Pushes only the values that differ. A blank name is ignored, and colours are compared with
     * the alpha forced opaque.
     */
    private void commit() {
        // commit does nothing without a selection, or when the selected waypoint has been removed
        // in the meantime.
        if (selectedId == null) return;
        Waypoint w = find(selectedId);
        if (w == null) return;
        if (!editName.trim().isEmpty() && !editName.equals(w.name())) module.rename(selectedId, editName);
        if ((editColor | 0xFF000000) != (w.color() | 0xFF000000)) module.setColor(selectedId, editColor);
        if (editVisible != w.visible()) module.setVisible(selectedId, editVisible);
        // Untouched fields hold coordText's output, which is rounded to 2 decimals. So committing
        // a coordinate like 12.345 writes 12.35 even if the field was never edited.
        double nx = parseCoord(xField.getText(), w.x());
        double ny = parseCoord(yField.getText(), w.y());
        double nz = parseCoord(zField.getText(), w.z());
        // All three coordinates are written together, and only when at least one differs exactly
        // from the stored value.
        if (nx != w.x() || ny != w.y() || nz != w.z()) module.setCoordinates(selectedId, nx, ny, nz);
    }

    /**
     * "singleplayer:" keys show the part after the last / or \. A trailing separator keeps the
     * whole path. "server:" keys show the rest of the key.
     */
    private static String worldLabel(String worldKey) {
        if (worldKey == null) return "Unknown";
        if (worldKey.startsWith("singleplayer:")) {
            String n = worldKey.substring("singleplayer:".length());
            int slash = Math.max(n.lastIndexOf('/'), n.lastIndexOf('\\'));
            // For example, "singleplayer:saves/My World" gives "My World", while
            // "singleplayer:saves/" keeps "saves/" because the separator is its last character.
            return (slash >= 0 && slash < n.length() - 1) ? n.substring(slash + 1) : n;
        }
        if (worldKey.startsWith("server:")) return worldKey.substring("server:".length());
        return worldKey;
    }

    /**
     * Drops a "dim:" prefix and maps the vanilla names and the 0/-1/1 ids. Otherwise it takes the
     * part after the first colon, capitalises it and turns underscores into spaces, e.g.
     * "mod:deep_caves" → "Deep caves".
     */
    private static String dimensionLabel(String dimensionKey) {
        if (dimensionKey == null) return "";
        // Only a leading "dim:" is removed. "dim:minecraft:the_nether" therefore becomes
        // "minecraft:the_nether" and maps to Nether.
        String raw = dimensionKey.startsWith("dim:") ? dimensionKey.substring(4) : dimensionKey;
        switch (raw) {
            case "minecraft:overworld":
            case "0":
                return "Overworld";
            case "minecraft:the_nether":
            case "-1":
                return "Nether";
            case "minecraft:the_end":
            case "1":
                return "The End";
        }
        int colon = raw.indexOf(':');
        String name = colon >= 0 ? raw.substring(colon + 1) : raw;
        // A key that ends at its colon, such as "mod:", has nothing to capitalise, so the raw key
        // is returned unchanged.
        if (name.isEmpty()) return raw;
        return Character.toUpperCase(name.charAt(0)) + name.substring(1).replace('_', ' ');
    }
}
