/*
 * Puts a TextField at the right of a row and keeps it tied to a TextSetting. Each edit is written
 * to the setting through onChange, and while the field is unfocused the setting's value is copied
 * back into it. The field's position is set again on every render.
 */
package com.welsaro.g;

public class TextFieldComponent extends SettingComponent<TextSetting> {

    private final TextField field;

    public TextFieldComponent(TextSetting setting) {
        super(setting);
        // The change callback reads the text through fieldText() because the lambda is built
        // before the final field is assigned, and Java does not let it name that field directly.
        this.field = new TextField(0F, 0F, 0F, 16F)
                .placeholder(setting.getPlaceholder())
                .maxLength(setting.getMaxLength())
                .onChange(() -> setting.set(fieldText()));
        // Registered after the assignment, where the lambda may use field; pressing Enter only
        // drops focus.
        this.field.onEnter(() -> field.setFocused(false));
        this.field.setText(setting.get());
    }

    private String fieldText() {
        return field.getText();
    }

    @Override
    public void render(int mouseX, int mouseY) {
        super.render(mouseX, mouseY);

        // Only while unfocused, so outside changes to the setting never overwrite text being
        // typed.
        if (!field.isFocused() && !field.getText().equals(setting.get())) {
            field.setText(setting.get());
        }
        // 55% of the row, capped at 180: a 200 px row gives 110 and a 400 px row gives 180.
        float fieldWidth = Math.min(180F, width * 0.55F);
        field.x = x + width - fieldWidth - 8F;
        // A 16 px tall field centred on the 11.5 line has its top at y + 3.5.
        field.y = y + 11.5F - 8F;
        field.width = fieldWidth;

        field.tick();
        field.render(mouseX, mouseY);
    }

    @Override
    public void mouseClicked(int mouseX, int mouseY, int button) {
        field.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode) {
        if (!field.isFocused()) {
            return false;
        }
        // Key code 256 drops focus and is consumed; every other key goes to the field and is
        // consumed whenever the field is focused.
        if (keyCode == 256) {
            field.setFocused(false);
            return true;
        }
        field.keyPressed(keyCode);
        return true;
    }

    @Override
    public boolean charTyped(char chr) {
        // Chars reach the field only while it is focused, and the field's own result decides
        // whether they count as handled.
        return field.isFocused() && field.charTyped(chr);
    }
}
