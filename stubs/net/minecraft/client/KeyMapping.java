// Stand-in for Minecraft (not the real game): a named control bound to a key or mouse button.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.welsaro.client.v1_21.mixin.KeyMappingAccessor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Every mapping is known by name from its construction on. Presses are counted and handed out one
 * at a time by consumeClick. Implements the mod's accessor as the Mixin runtime would make it.
 */
public class KeyMapping implements KeyMappingAccessor {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final Category category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this.name = name;
        this.category = category;
        this.key = type.getOrCreate(code);
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    /** A keyboard mapping; code is an SDL scancode. */
    public KeyMapping(String name, int code, Category category) {
        this(name, InputConstants.Type.KEYBOARD, code, category);
    }

    /** Host side: the mapping constructed under this name, or null. */
    public static KeyMapping get(String name) {
        synchronized (ALL) {
            return ALL.get(name);
        }
    }

    /** One press of every mapping bound to the key, as the game's input handlers do. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : matching(key)) mapping.press();
    }

    /** Sets every mapping bound to the key down or up. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : matching(key)) mapping.setDown(down);
    }

    private static List<KeyMapping> matching(InputConstants.Key key) {
        List<KeyMapping> found = new ArrayList<>();
        synchronized (ALL) {
            for (KeyMapping mapping : ALL.values()) {
                if (mapping.key.getType() == key.getType() && mapping.key.getValue() == key.getValue()) found.add(mapping);
            }
        }
        return found;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    /** Host side: one press of the bound key; it stays down until setDown(false). */
    public synchronized void press() {
        // Also sets the mapping down, unlike the game's static KeyMapping.click, which only counts
        // a press.
        isDown = true;
        clickCount++;
    }

    /** Takes one pending press, if any. */
    public synchronized boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    @Override
    public InputConstants.Key welsaro$getKey() {
        return key;
    }

    /** The bound key's name as the controls screen shows it. */
    public Component getTranslatedKeyMessage() {
        return Component.literal(keyName(key.getType(), key.getValue()));
    }

    /** Mouse buttons are SDL's (1 left, 2 middle, 3 right); keys are SDL scancodes. */
    private static String keyName(InputConstants.Type type, int code) {
        if (code == -1) return "Not Bound";
        if (type == InputConstants.Type.MOUSE) {
            switch (code) {
                case 1: return "Left Button";
                case 2: return "Middle Button";
                case 3: return "Right Button";
                default: return "Button " + code;
            }
        }
        if (type != InputConstants.Type.KEYBOARD) return "Key " + code;
        if (code >= 4 && code <= 29) return String.valueOf((char) ('A' + code - 4));
        if (code >= 30 && code <= 38) return String.valueOf((char) ('1' + code - 30));
        if (code >= 58 && code <= 69) return "F" + (code - 57);
        if (code >= 104 && code <= 115) return "F" + (code - 91);
        if (code >= 89 && code <= 97) return "Keypad " + (code - 88);
        switch (code) {
            case 39: return "0";
            case 40: return "Enter";
            case 41: return "Escape";
            case 42: return "Backspace";
            case 43: return "Tab";
            case 44: return "Space";
            case 45: return "-";
            case 46: return "=";
            case 47: return "[";
            case 48: return "]";
            case 49: return "\\";
            case 51: return ";";
            case 52: return "'";
            case 53: return "`";
            case 54: return ",";
            case 55: return ".";
            case 56: return "/";
            case 57: return "Caps Lock";
            case 73: return "Insert";
            case 74: return "Home";
            case 75: return "Page Up";
            case 76: return "Delete";
            case 77: return "End";
            case 78: return "Page Down";
            case 79: return "Right Arrow";
            case 80: return "Left Arrow";
            case 81: return "Down Arrow";
            case 82: return "Up Arrow";
            case 98: return "Keypad 0";
            case 224: return "Left Control";
            case 225: return "Left Shift";
            case 226: return "Left Alt";
            case 227: return "Left Win";
            case 228: return "Right Control";
            case 229: return "Right Shift";
            case 230: return "Right Alt";
            case 231: return "Right Win";
            default: return "Key " + code;
        }
    }

    /** A group of mappings on the controls screen. Registering an id twice gives the first one back. */
    public record Category(Identifier id) {
        private static final List<Category> CATEGORIES = new ArrayList<>();

        public static Category register(Identifier id) {
            synchronized (CATEGORIES) {
                for (Category category : CATEGORIES) {
                    if (category.id.equals(id)) return category;
                }
                Category category = new Category(id);
                CATEGORIES.add(category);
                return category;
            }
        }
    }
}
