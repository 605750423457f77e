package com.welsaro.g;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Thin facade over the Minecraft client. Welsaro's core calls the game through this
 * instead of touching it directly, so the module/GUI/render code never names a version-specific type.
 */
public interface Platform {

    /** The running Minecraft version. */
    String minecraftVersion();

    /** IDs of every mod loaded in the current instance. */
    List<String> loadedMods();

    /** The instance's game directory. */
    File gameDirectory();

    /** Schedule work on the game/main thread. */
    void runOnMainThread(Runnable task);

    /** Shut the game down. */
    void quit();

    /** Current FPS. */
    int fps();

    // --- clipboard & sound --------------------------------------------------

    /** Text on the OS clipboard. */
    String getClipboard();

    /**
     * Screenshots calls this from its upload worker thread, so it is not only used on the main
     * thread.
     */
    void setClipboard(String text);

    /** The vanilla "button click" cue. */
    void playClickSound();

    // --- session ------------------------------------------------------------

    /** The session the game is currently logged in with. */
    GameSession session();

    /** Swap the game's session. The caller is expected to reconnect (see AccountManager). */
    void setSession(GameSession session);

    // --- client state -------------------------------------------------------

    boolean inWorld();
    boolean isSingleplayer();
    /** Address of the current server. */
    String serverAddress();
    /** Ping to the current server in ms. */
    int ping();

    // --- actions ------------------------------------------------------------

    void sendChat(String message);

    // --- entities -----------------------------------------------------------

    /** The local player. */
    LocalPlayer player();

    /** UUIDs of the players in the world. */
    List<UUID> worldPlayers();

    /** Whether the running version has a particle limit. */
    default boolean supportsParticleLimit() {
        // Every supports* default is false, so a version gets a feature only by overriding the
        // matching method.
        return false;
    }

    /** Whether tile entity culling is supported. */
    default boolean supportsTileEntityCulling() {
        return false;
    }

    /** Whether borderless fullscreen is supported. */
    default boolean supportsBorderlessFullscreen() {
        return false;
    }

    /** Saturation, or a negative value when unsupported. */
    default float saturation() {
        // Any negative value means unsupported, so callers should test the sign rather than
        // compare with -1.
        return -1f;
    }

    /** Whether inventory mods are supported. */
    default boolean supportsInventoryMods() {
        return false;
    }

    /** Whether elytra are supported. */
    default boolean supportsElytra() {
        return false;
    }

    /** Every other player in the world. */
    List<OtherPlayer> otherPlayers();

    /** Projectiles in the world; empty by default. */
    default List<EntityPosition> projectiles() {
        // The default list is immutable; callers must not add to it.
        return Collections.emptyList();
    }

    /** Items lying on the ground; empty by default. */
    default List<EntityPosition> droppedItems() {
        // The same immutable empty default as projectiles.
        return Collections.emptyList();
    }

    /** Worn armour. */
    List<Item> armor();

    /** The stack in the player's hand. */
    Item heldItem();

    /** Items shown in the inventory preview. */
    List<Item> previewItems();

    /** Status effects currently on the local player. */
    List<StatusEffect> effects();

    /** Effects shown in the effects preview. */
    List<StatusEffect> previewEffects();

    // --- game options -------------------------------------------------------

    /** The current camera perspective mode. */
    int perspective();
    /** Apply a perspective mode ({@link #perspective} values). */
    void setPerspective(int mode);

    /** Is the game's cinematic ('Smooth Camera') mode on? */
    boolean smoothCamera();
    /** Toggle the game's cinematic ('Smooth Camera') mode. */
    void setSmoothCamera(boolean on);

    /** The game gamma. */
    double gamma();
    /** Set the game gamma directly. */
    void setGamma(double gamma);

    /** Is the vanilla F3 debug screen showing? */
    boolean debugScreenOpen();

    // --- input --------------------------------------------------------------

    /** One of the game's own key bindings. */
    KeyBind gameKey(KeyBind.Vanilla which);

    /**
     * Register a new controllable key with the game's input system.
     *
     * @param defaultCode the key's default code.
     */
    KeyBind registerKey(String name, int defaultCode);

    /** Whether a physical key is held right now. */
    boolean isKeyDown(int keyCode);

    // --- screens ------------------------------------------------------------

    /** Open a Welsaro screen. */
    void openScreen(Screen screen);

    /** Close {@code screen}. */
    void closeScreen(Screen screen);

    /** The screen currently open. */
    Screen currentScreen();

    /**
     * While this is true, Screenshots.onSaved shows a notification instead of opening its viewer.
     */
    boolean isScreenOpen();

    /** Open one of the game's own screens, with {@code back} as its parent. */
    void openVanilla(VanillaScreen which, Screen back);

    /** Connect to a server, with {@code back} as the parent screen. */
    void connectToServer(String host, String port, Screen back);

    /** Open the current singleplayer world to LAN. */
    int openToLan();

    /** The current world's name. */
    String worldName();

    /** Scaled screen size. */
    int screenWidth();
    int screenHeight();

    /**
     * The only drawing entry point the core uses; see Renderer.
     */
    Renderer renderer();

    /** Show or hide player hitboxes. */
    void setPlayerHitboxesEnabled(boolean enabled);

    // --- textures -----------------------------------------------------------

    /** Upload an image as a texture the renderer can draw. */
    Texture uploadTexture(String name, BufferedImage image);

    /** Like {@link #uploadTexture} but smooth-filtered. */
    Texture uploadSmoothTexture(String name, BufferedImage image);

    /** Free a texture. */
    void deleteTexture(Texture texture);

    /** Tell the game whether a text field has input focus. Does nothing by default. */
    default void setTextInputFocus(Object field, boolean focused) {}

    // --- world render -------------------------------------------------------

    /** The current world's render view, or null when there is none. */
    default WorldRenderView worldRenderView(float partialTicks) { return null; }

    /** The game's own screens that {@link #openVanilla} can open. */
    enum VanillaScreen { SINGLEPLAYER, MULTIPLAYER, OPTIONS, REALMS }
}
