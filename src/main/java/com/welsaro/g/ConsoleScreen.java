/*
 * Draws a modal console window: a header with close, clear and log-toggle buttons, a row of
 * quick-command chips, a scrolling terminal and a command prompt. Console supplies the lines and
 * command history, and this screen only lays them out. rebuild wraps the lines into Row objects,
 * caching them by the console's version and the wrap width, and drawTerminal draws those rows
 * upward from the bottom, offset by scroll. mouseClicked repeats render's button rectangles. init
 * opens the console session and onClose closes it.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;

/**
 * Console screen: window chrome, quick-command chips, the scissored scrollback and the command prompt. The wrapped
 * scrollback rows are re-derived only when new lines arrive or the wrap width changes.
 */
public class ConsoleScreen extends Screen {

    /** Quick-command chips, in the order the panel offers them. */
    private static final String[] CHIPS = {"help", "online", "bans", "roles"};

    /**
     * Header and chip-row heights stack above the terminal; INPUT is the height of the prompt
     * strip at the terminal's foot.
     */
    private static final int HEADER = 40;
    private static final int CHIP_ROW = 20;
    private static final int INPUT = 22;
    private static final int PAD = 8;

    private static final int TERMINAL = 0xFF07060D;
    private static final int TIME = 0xFF5F5B74;
    private static final int LOG = 0xFFA7A3BB;
    private static final int LOG_ERROR = 0xFFFF9EA2;
    private static final int OUTPUT = 0xFFD6D3E6;
    private static final int OUTPUT_ERROR = 0xFFFF8C91;

    /**
     * Every scrollback measurement and draw uses this one font, so wrap widths match what is
     * drawn.
     */
    private final SmoothFont font = Fonts.regular(6.5F);

    private TextField input;
    private boolean subscribed;

    /** -1 is the live (empty) line; otherwise an index into {@link Console#getHistory()}. */
    private int historyIndex = -1;

    /** Wrapped, baked rows, ready to draw. */
    private final List<Row> rows = new ArrayList<>();
    /**
     * -1 means nothing has been built yet, so the first rebuild runs.
     */
    private int builtVersion = -1;
    private float builtWidth = -1F;
    /** Pixels the view is scrolled up from the bottom; 0 = live. */
    private float scroll;

    private static Console console() {
        return Client.INSTANCE.getConsoleManager();
    }

    /**
     * At most 620 wide. On narrower screens it leaves at least 12 px on each side.
     */
    private float panelW() {
        // A 400 px screen gives 376; a 1000 px screen gives 620.
        return Math.min(this.width - 24, 620);
    }

    /**
     * Never under 180, even on a shorter screen, where panelY then turns negative.
     */
    private float panelH() {
        return Math.max(180, this.height - 30);
    }

    private float panelX() {
        return (this.width - this.panelW()) / 2F;
    }

    private float panelY() {
        return (this.height - this.panelH()) / 2F;
    }

    private float termX() {
        return this.panelX() + PAD + 2F;
    }

    private float termY() {
        return this.panelY() + HEADER + CHIP_ROW;
    }

    private float termW() {
        // Insets the terminal PAD + 2 px from each side: a 620 px panel gives a 600 px terminal.
        return this.panelW() - PAD * 2 - 4F;
    }

    private float termH() {
        // A 300 px panel gives 300 - 40 - 20 - 8 - 2 = 230, leaving outH 230 - 22 - 8 = 200 for
        // the scrollback.
        return this.panelH() - HEADER - CHIP_ROW - PAD - 2F;
    }

    /** Height left for the scrollback, above the input strip. */
    private float outH() {
        return this.termH() - INPUT - PAD;
    }

    private float lineHeight() {
        return this.font.getHeight() + 2.5F;
    }

    /**
     * The timestamp column is the width of an eight-character clock string plus a 7 px gap. Log
     * rows without a time still indent by this much.
     */
    private float timeWidth() {
        return this.font.getWidth("00:00:00") + 7F;
    }

    // Lifecycle

    @Override
    public void init() {
        // The flag keeps open() to a single call even if init runs again. It is paired with
        // close() in onClose.
        if (!this.subscribed) {
            this.subscribed = true;
            // Opens the console session once per screen instance.
            console().open();
        }
        // The prompt widget is rebuilt on every init, so the typed text is carried over.
        String keep = this.input == null ? "" : this.input.getText();
        // The 40 px left offset clears the welsaro> label. The 66 px taken off the width leaves
        // room for the run button.
        this.input = this.addWidget(new TextField(this.termX() + 40F, this.termY() + this.termH() - INPUT + 3F, this.termW() - 66F, 16F).placeholder("help").maxLength(500).onEnter(this::submit));
        // Drawn without its own background, so it sits directly on the terminal strip next to the
        // prompt label.
        this.input.background = false;
        this.input.setText(keep);
        // The panel behaves like a modal window: typing always goes to the prompt.
        this.input.setFocused(true);
    }

    @Override
    public void onClose() {
        // Closes the session that init opened.
        console().close();
    }

    private void submit() {
        String cmd = this.input.getText().trim();
        // Blank or whitespace-only input is ignored, and the prompt keeps its text.
        if (cmd.isEmpty()) {
            return;
        }
        this.input.setText("");
        // Leaves history browsing, so the next Up starts again from the newest entry.
        this.historyIndex = -1;
        // Snap to the bottom so the response is what gets seen.
        this.scroll = 0F;
        // History and output are left to Console; the screen only sends the text.
        console().run(cmd);
    }

    // Drawing

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        // In a world the game stays visible behind a half-transparent black overlay; otherwise the
        // menu background is drawn.
        if (Client.platform().inWorld()) {
            Draw.drawRect(0F, 0F, this.width, this.height, 0x80000000);
        } else {
            Draw.drawMenuBackground(this.width, this.height);
        }

        float x = this.panelX();
        float y = this.panelY();
        float w = this.panelW();
        Widgets.drawPanel(x, y, w, this.panelH());

        Widgets.drawTitle("Console", (char) 0xEBD6, x + 12F, y + PAD + 2F);
        Fonts.medium(6.5F).drawString("Live server output - commands run as you", x + 12F + 26F, y + PAD + 20F, 0xFF6E6C80);

        // These button rectangles are repeated in mouseClicked; moving one means moving both.
        Widgets.drawClose("console-close", x + w - 18F - PAD, y + 9F, mouseX, mouseY);
        Widgets.drawIconButton("console-clear", (char) 0xEB41, x + w - 18F - 30F, y + 9F, 18F, 0xFFE5484D, mouseX, mouseY);
        String toggleLabel = this.toggleLabel();
        SmoothFont toggleFont = Fonts.medium(7.0F);
        float tx = this.toggleX();
        // This rectangle starts 4 px left of toggleX and is the label width plus 18 px wide;
        // mouseClicked tests the same rectangle.
        boolean toggleHover = Draw.isHovered(mouseX, mouseY, tx - 4F, y + 9F, toggleFont.getWidth(toggleLabel) + 18F, 18F);
        Fonts.icons(7.0F).drawIcon(this.console().isShowLog() ? (char) 0xEA9A : (char) 0xEBD6, tx + 3F, y + 18F, toggleHover ? 0xFFFFFFFF : 0xFFB4B2C2);
        toggleFont.drawVCentered(toggleLabel, tx + 10F, y + 18.5F, toggleHover ? 0xFFFFFFFF : 0xFFB4B2C2);

        // Chips start 4 px past the padding and are spaced 5 px apart; mouseClicked walks them
        // with the same steps.
        float cx = x + PAD + 4F;
        for (String chip : CHIPS) {
            float cw = this.chipWidth(chip);
            boolean h = Draw.isHovered(mouseX, mouseY, cx, y + HEADER, cw, 14F);
            // The hover key includes the chip text, so each chip animates on its own.
            Draw.drawRoundedRect(cx, y + HEADER, cw, 14F, 7F, Colors.interpolate(0xFF1C1A26, 0xFF2A2738, ButtonRenderer.hover("console-chip-" + chip, h)));
            Draw.drawRoundedOutline(cx, y + HEADER, cw, 14F, 7F, 1F, 0x1CFFFFFF);
            Fonts.semibold(6.5F).drawCentered(chip, cx + cw / 2F, y + HEADER + 7F - Fonts.semibold(6.5F).getHeight() / 2F + 0.5F, 0xFFB4B2C2);
            cx += cw + 5F;
        }

        this.drawTerminal(mouseX, mouseY);
        // The superclass draws the widgets after the panel, so the prompt field appears on top of
        // the terminal.
        super.render(mouseX, mouseY, partialTick);
    }

    private void drawTerminal(int mouseX, int mouseY) {
        float x = this.termX();
        float y = this.termY();
        float w = this.termW();
        float h = this.termH();
        Draw.drawRoundedRect(x, y, w, h, 6F, TERMINAL);
        Draw.drawRoundedOutline(x, y, w, h, 6F, 1F, 0x1CFFFFFF);

        // Narrower than the terminal by the side padding plus 6 px, which leaves room for the
        // scrollbar.
        this.rebuild(w - PAD * 2F - 6F);
        float lh = this.lineHeight();
        float total = this.rows.size() * lh;
        float viewH = this.outH();
        float maxScroll = Math.max(0F, total - viewH);
        // Clamped every frame because the row count and the view height can change between frames.
        this.scroll = Math.max(0F, Math.min(this.scroll, maxScroll));

        // Rows are laid out upward from the bottom edge; scrolling shifts them down.
        Draw.scissor(x + 1F, y + PAD - 2F, w - 2F, viewH + 2F);
        float bottom = y + PAD + viewH;
        // Index of the first row that can reach the view, taken one row early so the partly
        // visible top row is drawn. With 100 rows of 10 px, a 300 px view and no scroll, this is
        // 700 / 10 - 1 = 69.
        int first = Math.max(0, (int) ((total - viewH - this.scroll) / lh) - 1);
        for (int i = first; i < this.rows.size(); i++) {
            // Row i's top sits (rows - i) line heights above the bottom. With 100 rows of 10 px
            // and no scroll, the last row starts 10 px above the bottom.
            float rowY = bottom - (this.rows.size() - i) * lh + this.scroll;
            // Rows below the bottom edge are out of view, and every later row is lower still.
            if (rowY > bottom) {
                break;
            }
            Row row = this.rows.get(i);
            float text = x + PAD;
            if (row.time != null) {
                this.font.drawString(row.time, text, rowY, TIME);
            }
            // Log rows are recognised by color, so their continuation pieces keep the timestamp
            // indent. LOG and LOG_ERROR must stay distinct from the other colors.
            if (row.time != null || row.color == LOG || row.color == LOG_ERROR) {
                text += this.timeWidth();
            }
            this.font.drawString(row.text, text, rowY, row.color);
        }
        Draw.endScissor();

        if (total > viewH) {
            // total exceeds viewH here, so maxScroll is positive and the division below never
            // divides by zero. The thumb is sized by the visible share but never shorter than 14
            // px. At scroll 0 it sits at the bottom.
            float thumbH = Math.max(14F, viewH * viewH / total);
            // With a 200 px view and 400 px of rows, the thumb is 100 px tall. At maxScroll (200)
            // it sits at the top, and at 0 at the bottom.
            float thumbY = y + PAD + (viewH - thumbH) * (1F - this.scroll / maxScroll);
            Draw.drawRoundedRect(x + w - 5F, thumbY, 2.5F, thumbH, 1.25F, 0x40FFFFFF);
        }
        // Shown whenever the view is scrolled back, whether or not new lines have arrived.
        if (this.scroll > 0F) {
            String jump = "New lines below - scroll down";
            float jw = this.font.getWidth(jump) + 14F;
            Draw.drawRoundedRect(x + w / 2F - jw / 2F, y + PAD + viewH - 14F, jw, 12F, 6F, Colors.withAlpha(0xFF7C5CFF, 200));
            this.font.drawCentered(jump, x + w / 2F, y + PAD + viewH - 14F + 6F - this.font.getHeight() / 2F + 0.5F, 0xFFFFFFFF);
        }

        // Pinned command strip.
        float iy = y + h - INPUT;
        Draw.drawRect(x + 1F, iy, w - 2F, 1F, 0x1CFFFFFF);
        Fonts.medium(7.5F).drawVCentered("welsaro>", x + PAD, iy + INPUT / 2F + 0.5F, 0xFF9F8CFF);
        // The same 16 px square is tested in mouseClicked.
        Widgets.drawIconButton("console-run", (char) 0xEA1F, x + w - PAD - 12F, iy + 3F, 16F, 0xFF7C5CFF, mouseX, mouseY);
    }

    private void rebuild(float wrap) {
        Console data = console();
        // Rows are re-derived only when the data version or the wrap width changes.
        if (this.builtVersion == data.getVersion() && this.builtWidth == wrap) {
            return;
        }
        int wasRows = this.rows.size();
        this.rows.clear();
        for (Console.Line line : data.getLines()) {
            // Log lines are dropped entirely while the log is hidden.
            if (line.isLog() && !data.isShowLog()) {
                continue;
            }
            int color = color(line.kind);
            // Log lines lose the timestamp column from their wrap width.
            float room = line.isLog() ? wrap - this.timeWidth() : wrap;
            boolean first = true;
            // Split on the real newlines first, then wrap each run.
            for (String run : line.text.replace("\t", "    ").split("\n", -1)) {
                for (String piece : this.wrap(run, room)) {
                    // Only the first piece of a line carries its time; the rest pass null.
                    this.rows.add(new Row(first ? line.time : null, piece, color));
                    first = false;
                }
            }
        }
        // Hold the position while scrolled back, so reading isn't dragged around by output.
        if (this.scroll > 0F && this.builtWidth == wrap && this.rows.size() > wasRows) {
            // For example, three new rows at a 10 px line height add 30 px, so the same rows stay
            // on screen.
            this.scroll += (this.rows.size() - wasRows) * this.lineHeight();
        }
        this.builtVersion = data.getVersion();
        this.builtWidth = wrap;
    }

    private static int color(Console.Kind kind) {
        switch (kind) {
            case COMMAND:
                return 0xFF9F8CFF;
            case LOG:
                return LOG;
            case LOG_ERROR:
                return LOG_ERROR;
            case OUTPUT:
                return OUTPUT;
            case OUTPUT_ERROR:
                return OUTPUT_ERROR;
            default:
                // Kinds not listed use the same color as the chip labels.
                return 0xFFB4B2C2;
        }
    }

    private List<String> wrap(String text, float maxWidth) {
        List<String> out = new ArrayList<>();
        // A run that fits becomes one row. An empty run also lands here and yields one empty row.
        if (this.font.getWidth(text) <= maxWidth) {
            out.add(text);
            return out;
        }
        StringBuilder current = new StringBuilder();
        // Keep empty segments so runs of spaces survive the wrap.
        for (String word : text.split(" ", -1)) {
            // The space at a break point is dropped; neither row carries it.
            String candidate = current.length() == 0 ? word : current + " " + word;
            if (this.font.getWidth(candidate) <= maxWidth) {
                current.setLength(0);
                current.append(candidate);
                continue;
            }
            if (current.length() > 0) {
                out.add(current.toString());
                current.setLength(0);
            }
            // A single token wider than the row: hard-break it.
            for (char ch : word.toCharArray()) {
                // Each row gets at least one character, even when a single glyph is wider than
                // maxWidth, so the loop always advances. A word that fits on its own passes
                // through without a break. The tail of a hard-broken word stays in current, where
                // later words can join it.
                if (current.length() > 0 && this.font.getWidth(current.toString() + ch) > maxWidth) {
                    out.add(current.toString());
                    current.setLength(0);
                }
                current.append(ch);
            }
        }
        // Guarantees at least one row.
        if (current.length() > 0 || out.isEmpty()) {
            out.add(current.toString());
        }
        return out;
    }

    private String toggleLabel() {
        return this.console().isShowLog() ? "Hide server log" : "Show server log";
    }

    private float toggleX() {
        // Ends the toggle before the clear and close buttons. It shifts with the label width, so
        // both labels stay clear of them.
        return this.panelX() + this.panelW() - PAD - 10F - 44F - Fonts.medium(7.0F).getWidth(this.toggleLabel()) - 10F;
    }

    private float chipWidth(String chip) {
        // 8 px of padding on each side of the chip text.
        return Fonts.semibold(6.5F).getWidth(chip) + 16F;
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        float x = this.panelX();
        float y = this.panelY();
        float w = this.panelW();
        // Only the left button reaches the panel's own controls; other buttons go straight to
        // super.
        if (button == 0) {
            // The checks run in order (close, clear, log toggle, chips, run button), and the first
            // hit consumes the click.
            if (Widgets.isCloseHovered(x + w - 18F - PAD, y + 9F, mouseX, mouseY)) {
                this.close();
                return true;
            }
            if (Draw.isHovered(mouseX, mouseY, x + w - 18F - 30F, y + 9F, 18F, 18F)) {
                this.console().clear();
                // Resets to live, since the rows the view was scrolled over are gone.
                this.scroll = 0F;
                return true;
            }
            if (Draw.isHovered(mouseX, mouseY, this.toggleX() - 4F, y + 9F, Fonts.medium(7.0F).getWidth(this.toggleLabel()) + 18F, 18F)) {
                this.console().setShowLog(!this.console().isShowLog());
                this.scroll = 0F;
                return true;
            }
            float cx = x + PAD + 4F;
            for (String chip : CHIPS) {
                float cw = this.chipWidth(chip);
                if (Draw.isHovered(mouseX, mouseY, cx, y + HEADER, cw, 14F)) {
                    this.scroll = 0F;
                    this.console().run(chip);
                    return true;
                }
                cx += cw + 5F;
            }
            if (Draw.isHovered(mouseX, mouseY, this.termX() + this.termW() - PAD - 12F, this.termY() + this.termH() - INPUT + 3F, 16F, 16F)) {
                this.submit();
                return true;
            }
        }
        // Clicks that hit none of the panel's controls reach the widgets, including the prompt
        // field.
        boolean result = super.mouseClicked(mouseX, mouseY, button);
        // Refocused after any click, so the prompt keeps the keyboard as set up in init.
        this.input.setFocused(true);
        return result;
    }

    @Override
    public void mouseScrolled(int mouseX, int mouseY, double delta) {
        // Three rows per wheel step whatever the size of delta. A positive delta scrolls back into
        // older output. The upper bound is applied in drawTerminal.
        this.scroll += (float) Math.signum(delta) * this.lineHeight() * 3F;
        // Clamped at 0 so scrolling down never goes past the newest output.
        this.scroll = Math.max(0F, this.scroll);
    }

    @Override
    public boolean keyPressed(int key) {
        List<String> history = this.console().getHistory();
        // GLFW key codes. Up walks from index 0 (the newest entry) towards older entries and stops
        // at the oldest. With empty history it falls through to the later checks.
        if (key == 265 && this.historyIndex < history.size() - 1) { // Up
            this.input.setText(history.get(++this.historyIndex));
            return true;
        }
        if (key == 264) { // Down
            // Down past the newest entry returns to the empty live line (-1).
            this.historyIndex = Math.max(-1, this.historyIndex - 1);
            this.input.setText(this.historyIndex >= 0 ? history.get(this.historyIndex) : "");
            return true;
        }
        if (key == 266) { // Page Up
            // A page is the view height minus two rows, so two rows stay visible across the jump.
            this.scroll += this.outH() - this.lineHeight() * 2F;
            return true;
        }
        if (key == 267) { // Page Down
            this.scroll = Math.max(0F, this.scroll - (this.outH() - this.lineHeight() * 2F));
            return true;
        }
        // 335 is the keypad Enter key; the prompt's own onEnter covers the main Enter key.
        if (key == 335) { // Keypad Enter
            this.submit();
            return true;
        }
        // The console key toggles the window shut — but not while the prompt has text being typed.
        if (this.input.getText().isEmpty() && key == Client.INSTANCE.getKeys().getConsole().key() && key != 256) {
            this.close();
            return true;
        }
        return super.keyPressed(key);
    }

    @Override
    public boolean charTyped(char chr) {
        // When the console key is the grave accent, its character must not land in the empty prompt.
        if (chr == '`' && this.input.getText().isEmpty() && Client.INSTANCE.getKeys().getConsole().key() == 96) {
            return true;
        }
        return super.charTyped(chr);
    }

    /** One baked, already-wrapped row: the timestamp rides only on the first piece of its line. */
    private static final class Row {
        /**
         * Null on every piece except the first of a line.
         */
        public final String time;
        public final String text;
        public final int color;

        public Row(String time, String text, int color) {
            this.time = time;
            this.text = text;
            this.color = color;
        }
    }
}
