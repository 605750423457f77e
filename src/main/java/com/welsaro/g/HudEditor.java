/*
 * A full-screen editor for moving, resizing and hiding the enabled HUD elements. When built with
 * home set, it also shows a home menu with Emotes, Mods, Cosmetics and profile buttons. Each
 * render moves the dragged element with snapping, draws boxes around the elements, a hover label,
 * the home menu and a toolbar with a Done button. Mouse input uses the same geometry as the
 * drawing: the Done button is tested first, then the home buttons, then the elements from the
 * topmost down. A left press starts a drag that any release ends, a right press hides an element,
 * and scrolling rescales it.
 */
package com.welsaro.g;

import java.util.List;

public class HudEditor extends Screen {

    /**
     * Distance in pixels within which an edge snaps to a target.
     */
    private static final float SNAP = 4f;
    private static final float BUTTON_H = 26f;
    private static final float MODS_W = 112f;
    private static final float GAP = 6f;

    private final boolean home;
    /**
     * Non-null only between a left press on an element and the next mouse release.
     */
    private HudElement dragging;
    private float dragOffsetX;
    private float dragOffsetY;
    /**
     * NaN means no guide line. moveDragged sets these, and render draws them only while a drag is
     * active.
     */
    private float guideX = Float.NaN;
    private float guideY = Float.NaN;

    public HudEditor() {
        this(false);
    }

    public HudEditor(boolean home) {
        this.home = home;
    }

    private List<HudElement> getModules() {
        return Client.INSTANCE.getModuleManager().getHudModules();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        HudElement.nextFrame();
        if (!inWorld()) {
            Draw.drawMenuBackground(width, height);
        } else {
            Draw.drawRect(0, 0, width, height, 0x50000000);
        }

        if (dragging != null) {
            // The dragged element is moved before drawing, so its box and the guides show this
            // frame's position.
            moveDragged(mouseX, mouseY);
        }

        Draw.drawRect(width / 2f - 0.5f, 0, 1, height, 0x15FFFFFF);
        Draw.drawRect(0, height / 2f - 0.5f, width, 1, 0x15FFFFFF);
        if (dragging != null && !Float.isNaN(guideX)) {
            Draw.drawRect(guideX - 0.5f, 0, 1, height, 0xFF7C5CFF);
        }
        if (dragging != null && !Float.isNaN(guideY)) {
            Draw.drawRect(0, guideY - 0.5f, width, 1, 0xFF7C5CFF);
        }

        // A home button under the cursor takes priority, so the element beneath it is neither
        // highlighted nor labelled.
        HudElement hovered = homeHit(mouseX, mouseY) != null ? null : getModuleAt(mouseX, mouseY);
        HudElement.layoutDefaults(getModules(), width, height);
        for (HudElement module : getModules()) {
            if (!module.isEnabled()) continue;
            float x = module.getX(width);
            float y = module.getY(height);
            boolean active = module == hovered || module == dragging;
            Draw.drawRect(x - 1, y - 1, module.getScaledWidth() + 2, module.getScaledHeight() + 2,
                    active ? 0x307C5CFF : 0x18FFFFFF);
            Draw.drawOutline(x - 1, y - 1, module.getScaledWidth() + 2, module.getScaledHeight() + 2, 1,
                    active ? 0xFF7C5CFF : 0x40FFFFFF);
            module.renderAt(width, height, partialTick, true);
        }

        if (hovered != null && dragging == null) {
            SmoothFont label = Fonts.semibold(7.5f);
            // For example, a scale of 1.25 shows as "125%".
            String text = hovered.getName() + "  " + Math.round(hovered.getScale() * 100f) + "%";
            float tw = label.getWidth(text) + 10;
            float lx = hovered.getX(width);
            // The label sits 14 px above the element but is clamped to the top of the screen.
            float ly = Math.max(0, hovered.getY(height) - 14);
            Draw.drawRoundedRect(lx, ly, tw, 12, 3, 0xFF7C5CFF);
            label.drawVCentered(text, lx + 5, ly + 6.5f, -1);
        }

        // The home menu is hidden while dragging, so it does not cover the element being placed.
        if (home && dragging == null) drawHome(mouseX, mouseY);

        drawToolbar(mouseX, mouseY);
        super.render(mouseX, mouseY, partialTick);
    }

    private float homeY() {
        return height / 2f - 4f;
    }

    // Emotes, Mods and Cosmetics buttons in a row, then the profile switcher below.
    private float[][] homeRects() {
        // The literal 26 matches BUTTON_H, so rowW is 26 + 6 + 112 + 6 + 26 = 176. On a screen 480
        // wide the row starts at x = 152.
        float rowW = 26 + GAP + MODS_W + GAP + 26;
        float x = width / 2f - rowW / 2f;
        float y = homeY();
        String profileText = profileLabel();
        float profileW = Fonts.medium(7.5f).getWidth(profileText) + 40;
        // The order is Emotes, Mods, Cosmetics, then profile. homeHit returns these indexes, and
        // mouseClicked and drawHome rely on them. The profile pill sits 10 px below the row, and
        // its width is the label width plus 40.
        return new float[][]{
                {x, y, BUTTON_H, BUTTON_H},
                {x + BUTTON_H + GAP, y, MODS_W, BUTTON_H},
                {x + rowW - BUTTON_H, y, BUTTON_H, BUTTON_H},
                {width / 2f - profileW / 2f, y + BUTTON_H + 10, profileW, 16}
        };
    }

    private String profileLabel() {
        ProfileManager profiles = Client.INSTANCE.getProfileManager();
        // With no profile manager the label reads Default.
        return "Profile: " + (profiles == null ? "Default" : profiles.getActive());
    }

    /**
     * Returns null when the home menu is off or nothing is hit, which lets callers tell a miss
     * apart from index 0.
     */
    private Integer homeHit(int mouseX, int mouseY) {
        if (!home) return null;
        float[][] rects = homeRects();
        for (int i = 0; i < rects.length; i++) {
            if (Draw.isHovered(mouseX, mouseY, rects[i][0], rects[i][1], rects[i][2], rects[i][3])) {
                return i;
            }
        }
        return null;
    }

    private void drawHome(int mouseX, int mouseY) {
        float cx = width / 2f;
        float y = homeY();

        float iconSize = 34;
        Logo.draw(cx - iconSize / 2f, y - 64, iconSize);

        SmoothFont big = Fonts.bold(13f);
        String welsaro = "WELSARO";
        // The bold and regular halves of the title are measured together, so the pair is centred
        // as one string.
        float fullW = big.getWidth(welsaro) + Fonts.regular(13f).getWidth(" CLIENT");
        big.drawString(welsaro, cx - fullW / 2f, y - 24, -1);
        Fonts.regular(13f).drawString(" CLIENT", cx - fullW / 2f + big.getWidth(welsaro), y - 24, 0xD0FFFFFF);

        float[][] rects = homeRects();
        Integer hovered = homeHit(mouseX, mouseY);

        drawSquare("home-emotes", '\uEC82', "Emotes", rects[0], hovered != null && hovered == 0);

        // The hover factor is kept per id and blends the Mods button gradient and outline.
        float modHover = ButtonRenderer.hover("home-mods", hovered != null && hovered == 1);
        Draw.drawShadow(rects[1][0], rects[1][1], rects[1][2], rects[1][3], 8, 6, 0x90000000);
        Draw.drawRoundedGradient(rects[1][0], rects[1][1], rects[1][2], rects[1][3], 8,
                Colors.interpolate(0xFF7C5CFF, 0xFF9F8CFF, modHover * 0.35f), 0xFF5B3FD9);
        Draw.drawRoundedOutline(rects[1][0], rects[1][1], rects[1][2], rects[1][3], 8, 1,
                Colors.withAlpha(0x00FFFFFF, (int) (40 + modHover * 60)));
        SmoothFont modsFont = Fonts.bold(9.5f);
        modsFont.drawCentered("MODS", rects[1][0] + rects[1][2] / 2f, rects[1][1] + rects[1][3] / 2f - modsFont.getHeight() / 2f + 0.5f, -1);

        drawSquare("home-cosmetics", '\uEC0A', "Cosmetics", rects[2], hovered != null && hovered == 2);

        boolean overProfile = hovered != null && hovered == 3;
        float profileHover = ButtonRenderer.hover("home-profile", overProfile);
        Draw.drawRoundedRect(rects[3][0], rects[3][1], rects[3][2], rects[3][3], 8,
                Colors.interpolate(0xC0141320, 0xE0221F30, profileHover));
        Draw.drawRoundedOutline(rects[3][0], rects[3][1], rects[3][2], rects[3][3], 8, 1, 0x1CFFFFFF);
        Fonts.icons(7f).drawIcon('\uEA60', rects[3][0] + 9, rects[3][1] + 8, 0xFF6E6C80);
        Fonts.icons(7f).drawIcon('\uEA61', rects[3][0] + rects[3][2] - 9, rects[3][1] + 8, 0xFF6E6C80);
        SmoothFont small = Fonts.medium(7.5f);
        small.drawCentered(profileLabel(), rects[3][0] + rects[3][2] / 2f, rects[3][1] + 8 - small.getHeight() / 2f + 0.5f,
                Colors.interpolate(0xFFB4B2C2, 0xFFFFFFFF, profileHover));

        // The usage hint appears below the pill only while the cursor is over it.
        if (overProfile) {
            Fonts.regular(6.5f).drawCentered("Click: next profile  •  Right-click: previous  •  Manage in Mods > Settings",
                    cx, rects[3][1] + 20, 0xFF6E6C80);
        }
    }

    private void drawSquare(Object id, char icon, String label, float[] r, boolean hovered) {
        float hover = ButtonRenderer.hover(id, hovered);
        Draw.drawShadow(r[0], r[1], r[2], r[3], 8, 5, 0x90000000);
        Draw.drawRoundedRect(r[0], r[1], r[2], r[3], 8, Colors.interpolate(0xD0141320, 0xF0262236, hover));
        Draw.drawRoundedOutline(r[0], r[1], r[2], r[3], 8, 1, Colors.interpolate(0x1CFFFFFF, Colors.withAlpha(0xFF7C5CFF, 200), hover));
        Fonts.icons(11f).drawIcon(icon, r[0] + r[2] / 2f, r[1] + r[3] / 2f, Colors.interpolate(0xFFB4B2C2, 0xFFFFFFFF, hover));
        // The label tag is drawn 16 px above the square, and only while it is hovered.
        if (hovered) {
            SmoothFont f = Fonts.medium(7f);
            float pw = f.getWidth(label) + 10;
            Draw.drawRoundedRect(r[0] + r[2] / 2f - pw / 2f, r[1] - 16, pw, 12, 4, 0xF0201E2A);
            f.drawCentered(label, r[0] + r[2] / 2f, r[1] - 10 - f.getHeight() / 2f + 0.5f, -1);
        }
    }

    private void cycleProfile(int direction) {
        ProfileManager manager = Client.INSTANCE.getProfileManager();
        java.util.List<String> all = manager.list();
        // With fewer than two profiles there is nothing to cycle to, so the user gets a
        // notification and nothing changes.
        if (all.size() < 2) {
            Client.INSTANCE.getNotificationManager().push("Profiles", "Make more profiles in Mods > Settings > Profiles.");
            return;
        }
        // If the active profile is not in the list, indexOf gives -1, which is treated as index 0.
        int current = Math.max(0, all.indexOf(manager.getActive()));
        // floorMod wraps both ways. With 3 profiles, going back from index 0 lands on index 2.
        String next = all.get(Math.floorMod(current + direction, all.size()));
        manager.switchTo(next);
        Client.INSTANCE.getNotificationManager().push("Profiles", "Switched to " + next);
    }

    private void drawToolbar(int mouseX, int mouseY) {
        SmoothFont f = Fonts.medium(7.5f);
        String hint = "Drag to move  •  Scroll to resize  •  Right-click to hide";
        // isDoneHovered repeats this width calculation, so the hint text and the offsets must stay
        // the same in both places.
        float w = f.getWidth(hint) + 70;
        float x = width / 2f - w / 2f;
        float y = height - 30;

        Draw.drawShadow(x, y, w, 20, 10, 5, 0x90000000);
        Draw.drawRoundedRect(x, y, w, 20, 10, 0xEE0F0E17);
        Draw.drawRoundedOutline(x, y, w, 20, 10, 1, 0x1CFFFFFF);
        Fonts.icons(9f).drawIcon('\uF22F', x + 12, y + 10, 0xFF9F8CFF);
        f.drawVCentered(hint, x + 21, y + 10.5f, 0xFFB4B2C2);

        // Done is 42 by 14 px, 46 px in from the bar's right end and 3 px below its top.
        float doneX = x + w - 46;
        boolean hovered = Draw.isHovered(mouseX, mouseY, doneX, y + 3, 42, 14);
        ButtonRenderer.drawBackground("hud-done", doneX, y + 3, 42, 14, ButtonRenderer.Style.ACCENT, hovered, true);
        Fonts.semibold(7.5f).drawCentered("Done", doneX + 21, y + 10.5f - Fonts.semibold(7.5f).getHeight() / 2f, -1);
    }

    private boolean isDoneHovered(int mouseX, int mouseY) {
        float w = Fonts.medium(7.5f).getWidth("Drag to move  •  Scroll to resize  •  Right-click to hide") + 70;
        float x = width / 2f - w / 2f;
        // height - 27 is the same y + 3 used when drawing, since the bar starts at height - 30.
        return Draw.isHovered(mouseX, mouseY, x + w - 46, height - 27, 42, 14);
    }

    // Snaps the dragged module to screen edges and centre first, then to edges of other modules.
    private void moveDragged(int mouseX, int mouseY) {
        float w = dragging.getScaledWidth();
        float h = dragging.getScaledHeight();
        // Subtracting the grab offset keeps the element's top-left corner at the same distance
        // from the cursor as when the drag began.
        float nx = mouseX - dragOffsetX;
        float ny = mouseY - dragOffsetY;

        guideX = Float.NaN;
        guideY = Float.NaN;
        Menu editorCfg = Client.INSTANCE.getModuleManager().get(Menu.class);
        // Snapping is skipped only when the Menu module exists and turns it off. If it is missing,
        // snapping still applies.
        if (editorCfg != null && !editorCfg.snapToGuides()) {
            dragging.setPosition(nx, ny, width, height);
            return;
        }

        // The candidates are the left edge, the centred position and the right edge. For width 400
        // and w 100 these are 0, 150 and 300. There is no break, so a later candidate within SNAP
        // wins.
        float[] screenX = {0, width / 2f - w / 2f, width - w};
        float[] screenXGuide = {0, width / 2f, width};
        for (int i = 0; i < screenX.length; i++) {
            if (Math.abs(nx - screenX[i]) < SNAP) {
                nx = screenX[i];
                guideX = screenXGuide[i];
            }
        }
        float[] screenY = {0, height / 2f - h / 2f, height - h};
        float[] screenYGuide = {0, height / 2f, height};
        for (int i = 0; i < screenY.length; i++) {
            if (Math.abs(ny - screenY[i]) < SNAP) {
                ny = screenY[i];
                guideY = screenYGuide[i];
            }
        }

        // Snapping to other elements applies only on an axis the screen did not already snap. Once
        // a guide is set, later elements are ignored on that axis. X matches left or right edges,
        // while Y stacks the element's top on another's bottom or its bottom on another's top.
        for (HudElement other : getModules()) {
            if (other == dragging || !other.isEnabled()) continue;
            float ox = other.getX(width);
            float oy = other.getY(height);
            float ow = other.getScaledWidth();
            float oh = other.getScaledHeight();
            if (Float.isNaN(guideX)) {
                if (Math.abs(nx - ox) < SNAP) {
                    nx = ox;
                    guideX = ox;
                } else if (Math.abs(nx + w - (ox + ow)) < SNAP) {
                    nx = ox + ow - w;
                    guideX = ox + ow;
                }
            }
            if (Float.isNaN(guideY)) {
                if (Math.abs(ny - (oy + oh)) < SNAP) {
                    ny = oy + oh;
                    guideY = oy + oh;
                } else if (Math.abs(ny + h - oy) < SNAP) {
                    ny = oy - h;
                    guideY = oy;
                }
            }
        }
        dragging.setPosition(nx, ny, width, height);
    }

    private HudElement getModuleAt(int mouseX, int mouseY) {
        List<HudElement> modules = getModules();
        // The scan runs from last to first, so when elements overlap the one drawn on top is
        // found.
        for (int i = modules.size() - 1; i >= 0; i--) {
            HudElement module = modules.get(i);
            if (module.isEnabled() && Draw.isHovered(mouseX, mouseY,
                    module.getX(width), module.getY(height),
                    module.getScaledWidth(), module.getScaledHeight())) {
                return module;
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // The Done button is checked first and reacts only to the left button.
        if (button == 0 && isDoneHovered(mouseX, mouseY)) {
            playClick();
            close();
            return true;
        }
        Integer homeClick = homeHit(mouseX, mouseY);
        if (homeClick != null) {
            // The profile pill takes any button: right goes back and the others go forward. The
            // other home buttons open a screen only on a left click, but every click on the menu
            // is consumed.
            if (homeClick == 3) {
                playClick();
                cycleProfile(button == 1 ? -1 : 1);
            } else if (button == 0) {
                playClick();
                // Index 0 opens the emotes tab of cosmetics, 1 opens the mods menu, and 2 opens
                // the cosmetics screen.
                open(homeClick == 0 ? CosmeticsScreen.emotes() : homeClick == 1 ? ModsMenuScreen.mods() : new CosmeticsScreen());
            }
            return true;
        }
        HudElement target = getModuleAt(mouseX, mouseY);
        if (target == null) return false;
        if (button == 0) {
            dragging = target;
            // The grab offset is stored so the element does not jump to put its corner under the
            // cursor.
            dragOffsetX = mouseX - target.getX(width);
            dragOffsetY = mouseY - target.getY(height);
        } else if (button == 1) {
            // Hiding disables the element, and disabled elements are skipped by drawing and hit
            // tests here.
            target.setEnabled(false);
        }
        return true;
    }

    @Override
    public void mouseReleased(int mouseX, int mouseY, int button) {
        super.mouseReleased(mouseX, mouseY, button);
        // The release of any button ends the drag.
        dragging = null;
    }

    @Override
    public void mouseScrolled(int mouseX, int mouseY, double amount) {
        HudElement target = getModuleAt(mouseX, mouseY);
        if (target != null) {
            // Each scroll step changes the scale by 0.05 whatever its size, and no limit is
            // applied here.
            target.setScale(target.getScale() + (float) Math.signum(amount) * 0.05f);
        }
    }

    @Override
    public boolean keyPressed(int keyCode) {
        // In home mode the mod menu key closes the screen instead of passing to the base handler.
        if (home && keyCode == Client.INSTANCE.getKeys().getModMenu().key()) {
            close();
            return true;
        }
        return super.keyPressed(keyCode);
    }

    @Override
    public void onClose() {
        // The configuration is saved on every close, keeping position, scale and hide changes.
        Client.INSTANCE.getConfigManager().save();
    }
}
