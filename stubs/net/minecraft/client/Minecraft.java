// Stand-in for Minecraft (not the real game): the client object; plain state, no game loop, rendering or world simulation.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.welsaro.client.v1_21.mixin.MinecraftAccessor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.debug.DebugScreenEntryList;
import net.minecraft.client.gui.components.debug.DebugScreenOverlay;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The host creates it, sets it with {@link #setInstance} and fires the Fabric events itself.
 * Implements the mod's accessor as the Mixin runtime would make it.
 */
public class Minecraft implements MinecraftAccessor {
    private static volatile Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode;
    public final Gui gui = new Gui(this);
    public final Options options = new Options();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    /** The entries the debug screen shows, and when. */
    public final DebugScreenEntryList debugEntries = new DebugScreenEntryList();

    /** Ticks before the attack key acts again after a miss. */
    protected int missTime;
    private User user;
    private final Window window;
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ReloadableResourceManager();
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final TextInputManager textInputManager = new TextInputManager();
    private LoadingOverlay overlay;
    private ServerData currentServer;
    private IntegratedServer singleplayerServer;
    private volatile boolean running = true;
    private int fps;
    private int frames;
    private long fpsSince = System.nanoTime();

    public Minecraft(User user, Window window) {
        this.user = user;
        this.window = window;
    }

    /** Null until the host sets the running game. */
    public static Minecraft getInstance() {
        return instance;
    }

    /** Host side: the game getInstance() returns (null again once it is gone). */
    public static void setInstance(Minecraft minecraft) {
        instance = minecraft;
    }

    /** Runs the task at once, on the caller's thread. */
    public void execute(Runnable task) {
        // The game runs a task at once only when called on its own thread and queues it for that
        // thread otherwise; this stub never queues.
        task.run();
    }

    /** Asks the game to quit; the host's loop ends when isRunning() turns false. */
    public void stop() {
        running = false;
    }

    /** Host side: false once stop() was called. */
    public boolean isRunning() {
        return running;
    }

    /** Host side: counts one drawn frame; getFps() is the count of the last whole second. */
    public synchronized void countFrame() {
        frames++;
        long now = System.nanoTime();
        if (now - fpsSince >= 1_000_000_000L) {
            fps = frames;
            frames = 0;
            fpsSince = now;
        }
    }

    public synchronized int getFps() {
        return fps;
    }

    /** Sets the window's title to createTitle(). */
    public void updateTitle() {
        window.setTitle(createTitle());
    }

    /** The vanilla title; the stand-in leaves out the world type. */
    private String createTitle() {
        return "Minecraft 26.3";
    }

    /**
     * The attack key's first press: a swing at nothing waits missTime ticks before the next one. The stand-in's
     * game loop has no attack key handling of its own.
     */
    private boolean startAttack() {
        if (missTime > 0) return false;
        // Any target that is not an entity, a block included, counts as a miss here, and the arm
        // never swings; the game starts breaking a targeted block instead.
        if (!(hitResult instanceof EntityHitResult target)) {
            missTime = 10;
            return false;
        }
        if (gameMode != null) gameMode.attack(player, target.getEntity());
        return true;
    }

    public User getUser() {
        return user;
    }

    @Override
    public void welsaro$setUser(User value) {
        this.user = value;
    }

    /** The stand-in has no spectator camera: the camera follows the player. */
    public Entity getCameraEntity() {
        return player;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Window getWindow() {
        return window;
    }

    public TextInputManager textInputManager() {
        return textInputManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    /** The overlay shown over everything (the loading overlay while the game loads), or null. */
    public LoadingOverlay getOverlay() {
        return overlay;
    }

    public void setOverlay(LoadingOverlay overlay) {
        this.overlay = overlay;
    }

    /** True while a singleplayer world runs on the integrated server. */
    public boolean isLocalServer() {
        return singleplayerServer != null;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Host side: the integrated server of the singleplayer world being played, or null. */
    public void setSingleplayerServer(IntegratedServer server) {
        this.singleplayerServer = server;
    }

    /** The server entry being played on, or null. */
    public ServerData getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(ServerData serverData) {
        this.currentServer = serverData;
    }

    /** The player's connection, or null outside a world. */
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    /** Leaves the world: level, player, server and target are cleared and the title screen shows. */
    public void disconnectFromWorld(Component reason) {
        level = null;
        player = null;
        hitResult = null;
        singleplayerServer = null;
        currentServer = null;
        gui.setScreen(null);
    }
}
