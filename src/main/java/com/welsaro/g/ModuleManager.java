/*
 * Creates, stores and drives every module. init registers modules in a fixed order into a
 * LinkedHashMap keyed by class, and that order decides the order of toggles, shutdown and HUD
 * drawing. On each Render2D event, the HUD frame counter is advanced, default positions are
 * stacked, and enabled HUD elements are drawn one by one. Key presses outside GUIs toggle every
 * module bound to the key. onShutdown forwards to each module.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ModuleManager {

    /**
     * Keyed by concrete class, so a second module of the same class replaces the first but keeps
     * the first one's position in the order.
     */
    private final Map<Class<? extends Module>, Module> modules = new LinkedHashMap<>();
    /**
     * Lazily built list of HUD modules; it is set back to null on every registration.
     */
    private List<HudElement> hudModulesCache;

    /**
     * Registration order also breaks ties in HUD stacking, since layoutDefaults sorts stably.
     */
    public void init() {
        
        register(new HudStyle());
        register(new FpsHud());
        register(new CpsHud());
        register(new PingHud());
        register(new ClockHud());
        register(new CoordinatesHud());
        register(new KeystrokesHud());
        register(new ArmorStatusHud());
        register(new PotionEffectsHud());
        register(new ToggleSprint());
        register(new Zoom());
        register(new HitFix());
        register(new NoHurtCam());
        register(new HitBoxes());
        register(new Fullbright());
        register(new ScoreboardOverlay());
        register(new TimeChanger());
        register(new WeatherChanger());
        register(new CustomParticles());
        register(new ProjectileTrail());
        register(new ItemGlow());
        register(new Replay());
        register(new Waypoints());
        register(new DurabilityHud());
        register(new AutoSprint());
        register(new CoordsCopy());
        register(new Cosmetics());
        register(new FriendsChat());
        register(new Discord());
        register(new Freelook());
        register(new Nametags());
        register(new AutoGg());
        register(new AutoGl());
        register(new Quickplay());
        register(new ChatTweaks());
        register(new ReachDisplay());
        register(new ComboCounter());
        register(new SpeedHud());
        register(new ServerAddressHud());
        register(new MemoryHud());
        register(new VoiceChat());
        register(new ToggleSneak());
        register(new DirectionHud());
        register(new SessionTimerHud());
        register(new SpotifyHud());
        register(new CustomTextHud());
        register(new AutoText());
        register(new ChatMentions());
        register(new ChatTimestamps());
        register(new Snaplook());
        register(new Performance());
        register(new Menu());

        // Platform-dependent modules
        if (Client.platform().supportsInventoryMods()) {
            register(new ShulkerPreview());
            register(new SaturationHud());
        }

        if (Client.platform().supportsBorderlessFullscreen()) {
            register(new BorderlessFullscreen());
        }
    }

    /**
     * setEnabled skips modules already in the requested state, so this only fires hooks and
     * event-bus changes for modules whose state differs from their default.
     */
    public void applyDefaults() {
        for (Module module : modules.values()) {
            module.setEnabled(module.isDefaultEnabled());
        }
    }

    private void register(Module module) {
        modules.put(module.getClass(), module);
        hudModulesCache = null;
    }

    @Subscribe
    public void onRender2D(Render2DEvent event) {
        // With a HudEditor screen or the debug screen open, nothing is drawn and the frame counter does
        // not advance.
        if (Client.platform().currentScreen() instanceof HudEditor || Client.platform().debugScreenOpen()) {
            return; 
        }
        // The counter is advanced before layout and drawing, so per-frame caches in elements are
        // rebuilt once for this frame.
        HudElement.nextFrame();

        List<HudElement> huds = getHudModules();
        // Layout must run before drawing because renderAt reads the layoutY values it sets.
        HudElement.layoutDefaults(huds, event.getWidth(), event.getHeight());
        for (int i = 0; i < huds.size(); i++) {
            HudElement hud = huds.get(i);
            if (hud.isEnabled()) {
                try {
                    hud.renderAt(event.getWidth(), event.getHeight(), event.getPartialTicks(), false);
                } catch (RuntimeException ex) {
                    DebugLog.notifyThrottled(
                            "hud-" + hud.getName(),
                            "HUD",
                            hud.getName() + " render error: " + ex,
                            15_000L);
                }
            }
        }
    }

    @Subscribe
    public void onKeyPress(KeyEvent event) {
        if (event.isInGui()) {
            return; 
        }
        // Every module bound to the pressed key toggles, so two modules sharing a key flip
        // together.
        for (Module module : modules.values()) {
            if (module.getKeybind().isBound()
                    && module.getKeybind().get() == event.getKeyCode()) {
                module.toggle();
            }
        }
    }

    public void onShutdown() {
        for (Module module : modules.values()) {
            module.onShutdown();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Module> T get(Class<T> type) {
        // Looks up the exact class only, so a subclass type is not found, and returns null when
        // nothing was registered under it.
        return (T) modules.get(type);
    }

    public Module getByName(String name) {
        for (Module module : modules.values()) {
            if (module.getName().equalsIgnoreCase(name)) {
                return module;
            }
        }
        return null;
    }

    public List<Module> getModules() {
        // Returns a read-only snapshot copy, so later registrations do not show up in the returned
        // list.
        return Collections.unmodifiableList(new ArrayList<>(modules.values()));
    }

    public List<Module> getModules(Category category) {
        List<Module> out = new ArrayList<>();
        for (Module module : modules.values()) {
            if (module.getCategory() == category) {
                out.add(module);
            }
        }
        return out;
    }

    public List<HudElement> getHudModules() {
        // The value is read into a local so the null check and the return use the same reference.
        List<HudElement> cached = hudModulesCache;
        if (cached != null) return cached;

        List<HudElement> out = new ArrayList<>();
        for (Module module : modules.values()) {
            if (module instanceof HudElement) {
                out.add((HudElement) module);
            }
        }
        hudModulesCache = Collections.unmodifiableList(out);
        return hudModulesCache;
    }
}
