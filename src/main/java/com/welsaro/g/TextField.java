/*
 * A single-line text input with a blinking caret, a highlighted selection, horizontal scrolling
 * and clipboard shortcuts. cursor and selection are character indices into text, and any span
 * between them is selected. Every edit goes through insert, which replaces that span, enforces
 * maxLength and fires onChange. tick advances the blink counter, and key presses and focus changes
 * reset it so the caret shows at once.
 */
package com.welsaro.g;

public class TextField extends Widget {

    private final SmoothFont font = Fonts.regular(8.5f);
    private String text = "";
    private String placeholder = "";
    private int maxLength = 32;
    private int cursor, selection;
    private boolean focused;
    private int ticks;
    private float scroll;
    private Runnable onEnter, onChange;

    public boolean background = true;

    public TextField(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    public TextField placeholder(String p) { this.placeholder = p; return this; }
    public TextField maxLength(int m) { this.maxLength = m; return this; }
    public TextField onEnter(Runnable r) { this.onEnter = r; return this; }
    public TextField onChange(Runnable r) { this.onChange = r; return this; }

    public String getText() { return text; }
    public void setText(String t) {
        // Text longer than maxLength is truncated, and the caret moves to the end with nothing
        // selected.
        this.text = t == null ? "" : t.length() > maxLength ? t.substring(0, maxLength) : t;
        this.cursor = this.selection = this.text.length();
    }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean f) {
        this.focused = f;
        if (Client.platform() != null) Client.platform().setTextInputFocus(this, f);
        this.ticks = 0;
    }

    @Override public void tick() { ticks++; }

    @Override
    public void render(int mouseX, int mouseY) {
        if (!visible) return;

        if (background) {
            Draw.drawRoundedRect(x, y, width, height, Math.min(5f, height / 2f), 0xFF16151E);
            Draw.drawRoundedOutline(x, y, width, height, Math.min(5f, height / 2f), 1f,
                focused ? Colors.withAlpha(0xFF7C5CFF, 180) : 0x1CFFFFFF);
        }

        float pad = background ? 6f : 0f;
        float areaWidth = width - pad * 2f;
        float textY = y + height / 2f - font.getHeight() / 2f + 0.5f;

        // With empty text and no focus, only the placeholder is drawn, and neither the caret nor
        // scroll is updated.
        if (text.isEmpty() && !focused) {
            font.drawString(font.trim(placeholder, areaWidth), x + pad, textY, 0xFF6E6C80);
            return;
        }

        float cursorX = font.getWidth(text.substring(0, cursor));
        // scroll moves only as far as needed to keep the caret visible. With a 100 px area, a
        // caret at 130 px sets scroll to 30, and moving the caret back to 20 px sets scroll to 20.
        if (cursorX - scroll > areaWidth) scroll = cursorX - areaWidth;
        else if (cursorX - scroll < 0) scroll = cursorX;

        Draw.scissor(x + pad - 1, y, areaWidth + 2, height);

        float tx = x + pad - scroll;
        if (selection != cursor) {
            int a = Math.min(cursor, selection), b = Math.max(cursor, selection);
            float sx = font.getWidth(text.substring(0, a));
            float ex = font.getWidth(text.substring(0, b));
            Draw.drawRect(tx + sx, textY - 1, ex - sx, font.getHeight() + 1, Colors.withAlpha(0xFF7C5CFF, 120));
        }
        font.drawString(text, tx, textY, 0xFFFFFFFF);

        // The caret is shown for 6 ticks, then hidden for 6.
        if (focused && (ticks / 6) % 2 == 0) {
            Draw.drawRect(tx + cursorX, textY - 0.5f, 0.75f, font.getHeight(), 0xFFFFFFFF);
        }

        Draw.endScissor();
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        boolean hit = isHovered(mouseX, mouseY);
        // A click outside unfocuses the field. A disabled field never gains focus, yet a hit still
        // moves the caret and returns true.
        setFocused(hit && enabled);
        if (hit && button == 0) {
            // The caret goes before the first character whose right edge reaches the pointer,
            // measured in text coordinates including scroll.
            float local = mouseX - (x + (background ? 6 : 0)) + scroll;
            int pos = 0;
            while (pos < text.length() && font.getWidth(text.substring(0, pos + 1)) < local) pos++;
            cursor = selection = pos;
        }
        return hit;
    }

    @Override
    public boolean keyPressed(int key) {
        if (!focused) return false;
        boolean ctrl = Client.platform().isKeyDown(341) || Client.platform().isKeyDown(345)
                || Client.platform().isKeyDown(343) || Client.platform().isKeyDown(347);
        boolean shift = Client.platform().isKeyDown(340) || Client.platform().isKeyDown(344);
        ticks = 0;

        if (ctrl && key == 65) { selection = 0; cursor = text.length(); return true; }       // A
        if (ctrl && (key == 67 || key == 88)) {                                              // C, X
            if (selection != cursor) {
                Client.platform().setClipboard(selected());
                if (key == 88) insert("");
            }
            return true;
        }
        if (ctrl && key == 86) {                                                             // V
            String clip = Client.platform().getClipboard();
            // Line feeds in the pasted text become spaces and carriage returns are dropped; insert
            // then trims the result to maxLength.
            if (clip != null) insert(clip.replace("\n", " ").replace("\r", ""));
            return true;
        }

        switch (key) {
            case 259 -> { // backspace
                // With no selection, the character before the caret is selected first so that
                // insert deletes it. At position 0 nothing is removed.
                if (selection == cursor && cursor > 0) selection = cursor - 1;
                insert("");
                return true;
            }
            case 261 -> { // delete
                if (selection == cursor && cursor < text.length()) selection = cursor + 1;
                insert("");
                return true;
            }
            // With a selection and no shift, the caret collapses to the selection's left edge.
            // Otherwise it moves one position left, clamped at 0.
            case 263 -> { move(Math.max(0, selection != cursor && !shift ? Math.min(cursor, selection) : cursor - 1), shift); return true; }
            case 262 -> { move(Math.min(text.length(), selection != cursor && !shift ? Math.max(cursor, selection) : cursor + 1), shift); return true; }
            case 268 -> { move(0, shift); return true; }
            case 269 -> { move(text.length(), shift); return true; }
            case 257, 335 -> { if (onEnter != null) onEnter.run(); return true; }
            case 256 -> { return false; }
            // Every other key is consumed while focused; case 256 alone returns false.
            default -> { return true; }
        }
    }

    @Override
    public boolean charTyped(char c) {
        // Control characters, DEL and the section sign are rejected.
        if (!focused || c < 32 || c == 127 || c == '\u00A7') return false;
        insert(String.valueOf(c));
        return true;
    }

    private void move(int to, boolean extendSelection) {
        cursor = to;
        if (!extendSelection) selection = to;
    }

    private String selected() {
        return text.substring(Math.min(cursor, selection), Math.max(cursor, selection));
    }

    private void insert(String added) {
        int a = Math.min(cursor, selection), b = Math.max(cursor, selection);
        String result = text.substring(0, a) + added + text.substring(b);
        if (result.length() > maxLength) {
            // The inserted text is cut by the overflow. With maxLength 32, 30 characters and no
            // selection, pasting 5 characters keeps 2, since 35 - 32 = 3 are cut.
            added = added.substring(0, Math.max(0, added.length() - (result.length() - maxLength)));
            result = text.substring(0, a) + added + text.substring(b);
        }
        text = result;
        cursor = selection = a + added.length();
        if (onChange != null) onChange.run();
    }
}
