/*
 * Base for every toggleable feature: it holds a name, a category, an ordered list of settings and
 * an enabled flag. Settings are collected through register, usually from field initializers, so
 * the Toggle Keybind setting, registered in this constructor, always comes first. setEnabled links
 * the enabled state to the client event bus, registering the module before onEnable runs and
 * unregistering it before onDisable runs.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Module {

    private final String name;
    private final String description;
    private final Category category;
    private final List<Setting<?>> settings = new ArrayList<>();
    private final KeySetting keybind; 

    private boolean enabled;
    private boolean defaultEnabled;
    private boolean alwaysOn;
    private boolean clientFeature;
    private char icon;

    public Module(String name, String description, Category category) {
        this.name = name;
        this.description = description;
        this.category = category;
        this.keybind = register(new KeySetting("Toggle Keybind", -1));
    }

    public static Platform game() {
        return Client.platform();
    }

    
    public void onEnable() {
    }
    
    public void onDisable() {
    }
    
    public void onShutdown() {
    }

    
    /**
     * Returns its argument so a field can register and store a setting in one expression;
     * registration order becomes the order of getSettings.
     */
    public final <S extends Setting<?>> S register(S setting) {
        settings.add(setting);
        return setting;
    }

    
    public final void setIcon(char icon) {
        this.icon = icon;
    }

    
    public final void setDefaultEnabled(boolean defaultEnabled) {
        this.defaultEnabled = defaultEnabled;
    }

    
    /**
     * Also makes the module start enabled, and setEnabled will afterwards refuse to turn it off.
     */
    public final void setAlwaysOn() {
        this.alwaysOn = true;
        this.defaultEnabled = true;
    }
    
    public boolean isAlwaysOn() {
        return alwaysOn;
    }

    public final void setClientFeature() {
        this.clientFeature = true;
    }

    public boolean isClientFeature() {
        return clientFeature;
    }

    public void toggle() {
        setEnabled(!enabled);
    }

    /**
     * Does nothing when asked to disable an always-on module, or when the state would not change,
     * so the hooks never run twice in a row.
     */
    public void setEnabled(boolean enabled) {
        if (alwaysOn && !enabled) {
            return;
        }
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;

        DebugLog.log("Module", (enabled ? "enabled " : "disabled ") + name);

        if (enabled) {
            // Event-bus registration happens before onEnable, so events can reach the module while
            // its enable hook runs.
            Client.INSTANCE.getEventBus().register(this);
            onEnable();
        } else {
            Client.INSTANCE.getEventBus().unregister(this);
            onDisable();
        }
    }

    /**
     * Resets every setting, including the keybind.
     */
    public void resetSettings() {
        for (Setting<?> setting : settings) {
            setting.reset();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDefaultEnabled() {
        return defaultEnabled;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A zero icon means none was set, and the category's icon is used instead.
     */
    public char getIcon() {
        return icon != 0 ? icon : category.getIcon();
    }

    public Category getCategory() {
        return category;
    }

    public KeySetting getKeybind() {
        return keybind;
    }

    public List<Setting<?>> getSettings() {
        return Collections.unmodifiableList(settings);
    }

    /**
     * Returns the first setting whose name matches, ignoring case, or null if none matches.
     */
    public Setting<?> getSetting(String name) {
        for (Setting<?> setting : settings) {
            if (setting.getName().equalsIgnoreCase(name)) {
                return setting;
            }
        }
        return null;
    }
}
