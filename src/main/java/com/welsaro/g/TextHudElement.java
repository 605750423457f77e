/*
 * Base for HUD elements that show one line of text, either in a rounded box at least 58 pixels
 * wide and 18 high or as bare text. text() computes the string at most once per HUD frame, and for
 * longer intervals when refreshMillis says so, and it caches the string's pixel width for
 * getWidth. In the editor, getDummyText replaces getText. Null or empty text renders nothing, and
 * the Brackets setting wraps non-empty text in square brackets.
 */
package com.welsaro.g;

public abstract class TextHudElement extends HudElement {

    private static final int MIN_BOX_WIDTH = 58;
    private static final int BOX_HEIGHT = 18;

    public final BooleanSetting background = register(new BooleanSetting("Background", true));
    public final BooleanSetting brackets = register(new BooleanSetting("Brackets", false));
    public final BooleanSetting textShadow = register(new BooleanSetting("Text Shadow", true));
    public final ColorSetting textColor = register(new ColorSetting("Text Color", -1));
    public final ColorSetting backgroundColor = register(new ColorSetting("Background Color", 0x6F000000));

    public TextHudElement(String name, String description, Category category,
                          float relativeX, float relativeY) {
        super(name, description, category, relativeX, relativeY);
        // The background colour option is shown only while Background is on.
        backgroundColor.visibleWhen(background::get);
    }

    public TextHudElement(String name, String description,
                          float relativeX, float relativeY) {
        this(name, description, Category.HUD, relativeX, relativeY);
    }

    public abstract String getText();

    public String getDummyText() {
        return getText();
    }

    /**
     * Zero means the text is recomputed on every new frame; a subclass can return a longer
     * interval, such as one second for a clock.
     */
    public long refreshMillis() {
        return 0L;
    }

    private long cachedFrame = -1;
    private long refreshedAt;
    private boolean cachedEditor;
    private String cachedText = "";
    private int cachedTextWidth;

    private String text() {
        long frame = HudElement.frameId();
        boolean editor = HudElement.isEditorOpen();
        // A second call in the same frame, from getWidth and then render, reuses the result
        // without rechecking the time.
        if (frame == cachedFrame && editor == cachedEditor) return cachedText;
        cachedFrame = frame;

        long now = System.currentTimeMillis();
        // Recomputes on the first call, when the editor opens or closes, or once the interval has
        // passed; with 1000 ms and 60 frames per second, about 59 of every 60 frames reuse the old
        // string.
        if (editor != cachedEditor || refreshedAt == 0L
                || now - refreshedAt >= refreshMillis()) {
            cachedEditor = editor;
            refreshedAt = now;
            cachedText = format(editor ? getDummyText() : getText());
            cachedTextWidth = Text.getWidth(cachedText);
        }
        return cachedText;
    }

    @Override
    public int getWidth() {
        // Called only to make sure cachedTextWidth matches the current frame's text.
        text();  
        // With the background on, text 30 pixels wide gets the minimum box of 58, while text 70
        // pixels wide gets 80 (5 pixels of padding on each side).
        return background.get()
                ? Math.max(MIN_BOX_WIDTH, cachedTextWidth + 10)
                : cachedTextWidth;
    }

    @Override
    public int getHeight() {
        return background.get() ? BOX_HEIGHT : Text.getHeight();
    }

    @Override
    public void render(float partialTicks) {
        String text = text();
        if (text.isEmpty()) {
            return;
        }

        int width = getWidth();
        if (background.get()) {
            Draw.drawRoundedRect(0, 0, width, BOX_HEIGHT, HudStyle.radius(),
                    backgroundColor.get());
            // Centres vertically, with one pixel of downward nudge; for example, if text is 9
            // pixels high, it is drawn at (18 - 9) / 2 + 1 = 5.5.
            Text.drawCentered(text, width / 2f, (BOX_HEIGHT - Text.getHeight()) / 2f + 1f,
                    textColor.get(), textShadow.get());
        } else {
            Text.draw(text, 0, 0, textColor.get(), textShadow.get());
        }
    }

    private String format(String text) {
        // Null and empty strings both become "", which render treats as nothing to draw.
        if (text == null || text.isEmpty()) {
            return "";
        }
        return brackets.get() ? "[" + text + "]" : text;
    }
}
