/*
 * Implements Platform on top of the running game client, so the rest of the code never touches
 * game types. Most methods fetch the game through mc() and read or change its state directly. Game
 * objects go out wrapped in the small records at the end, and key codes are converted with
 * NativeKeys. Code-owned screens are shown inside ScreenHost wrappers that remember where to
 * return. Tasks posted before the game exists wait in a queue until flushEarlyTasks runs.
 * worldRenderView assembles the camera data used to project world points onto the screen.
 */
package com.welsaro.g;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.realmsclient.RealmsMainScreen;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.welsaro.client.v1_21.mixin.MinecraftAccessor;
import com.welsaro.client.v1_21.mixin.OptionInstanceAccessor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.components.debug.DebugScreenEntries;
import net.minecraft.client.gui.components.debug.DebugScreenEntryStatus;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.CameraEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.HttpUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class MinecraftPlatform implements Platform {
    public static boolean replaceTitleScreen = true;

    /**
     * Null before the game instance exists. Only methods that test for that, such as
     * runOnMainThread, session, inWorld and worldRenderView, may run that early; the rest
     * dereference the result directly.
     */
    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    /**
     * Upper limit used by setGamma. With Fullbright's request of 100, the stored gamma becomes
     * 16.0.
     */
    private static final double MAX_GAMMA = 16.0;

    /**
     * One canvas for the platform's lifetime; renderer() and modernRenderer() both hand out this
     * same object.
     */
    private final GuiCanvas renderer = new GuiCanvas();

    @Override
    public String minecraftVersion() {
        return "26.3";
    }

    @Override
    public File gameDirectory() {
        // Taken from the Fabric loader, so it is known even before the game instance exists.
        return FabricLoader.getInstance().getGameDir().toFile();
    }

    @Override
    public void runOnMainThread(Runnable task) {
        // Tasks submitted before the game instance exists are queued rather than lost. The queue
        // is concurrent because this may be called from any thread.
        Minecraft mc = mc();
        if (mc == null) {
            earlyTasks.add(task);
        } else {
            // Once the game exists, tasks go straight to its executor. This call does not flush
            // anything still waiting in earlyTasks, so those tasks may run after tasks posted
            // later.
            mc.execute(task);
        }
    }

    /**
     * Filled only by runOnMainThread while there is no game instance, and emptied only by
     * flushEarlyTasks.
     */
    private final ConcurrentLinkedQueue<Runnable> earlyTasks = new ConcurrentLinkedQueue<>();

    /**
     * This must only be called once mc() is non-null, or execute throws. Tasks are handed on in
     * the order they were queued.
     */
    public void flushEarlyTasks() {
        Runnable task;
        // poll returns null once the queue is empty, so tasks that another thread adds during the
        // flush are handed on in the same pass.
        while ((task = earlyTasks.poll()) != null) {
            mc().execute(task);
        }
    }

    @Override
    public void quit() {
        mc().stop();
    }

    @Override
    public int fps() {
        return mc().getFps();
    }

    @Override
    public void setTextInputFocus(Object screen, boolean focused) {
        Minecraft mc = mc();
        if (mc != null) {
            // Without a game instance the focus change is dropped, not queued.
            mc.textInputManager().onTextInputFocusChange(screen, focused);
        }
    }

    @Override
    public String getClipboard() {
        return mc().keyboardHandler.getClipboard();
    }

    @Override
    public void setClipboard(String text) {
        mc().keyboardHandler.setClipboard(text);
    }

    @Override
    public void playClickSound() {
        mc().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    @Override
    public GameSession session() {
        Minecraft mc = mc();
        // A new GameSession is built on each call, so it does not follow later changes to the
        // user.
        User user = (mc == null) ? null : mc.getUser();
        // Null when the game or its user is not available yet.
        return (user == null) ? null
                : new GameSession(user.getName(), user.getProfileId(), user.getAccessToken());
    }

    @Override
    public void setSession(GameSession session) {
        // The new user carries no optional extra data; both optional fields are empty.
        User user = new User(
                session.getName(), session.getUuid(),
                session.getAccessToken(), Optional.empty(), Optional.empty());
        ((MinecraftAccessor) mc()).welsaro$setUser(user);
    }

    /**
     * Registered once, when the platform is constructed. Every mapping made by registerKey is
     * placed in this welsaro:main category.
     */
    private final KeyMapping.Category keyCategory = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("welsaro", "main"));

    @Override
    public boolean inWorld() {
        Minecraft mc = mc();
        // All three must exist; a loaded level without a player still counts as not being in a
        // world.
        return mc != null && mc.level != null && mc.player != null;
    }

    @Override
    public boolean isSingleplayer() {
        // True whenever the game runs its own integrated server, which includes hosting a LAN
        // game.
        return mc().isLocalServer();
    }

    @Override
    public String serverAddress() {
        // Null in singleplayer and when not connected to a server.
        return (mc().getCurrentServer() == null || mc().isLocalServer()) ? null : mc().getCurrentServer().ip;
    }

    @Override
    public float saturation() {
        LocalPlayer player = mc().player;
        // -1 signals that there is no player, since real saturation is never negative.
        return player == null ? -1.0f : player.getFoodData().getSaturationLevel();
    }

    @Override
    public boolean supportsInventoryMods() {
        // Fixed capability answers; this platform always reports support.
        return true;
    }

    @Override
    public boolean supportsElytra() {
        return true;
    }

    @Override
    public int ping() {
        // Latency from the tab-list PlayerInfo; 0 in singleplayer or when not connected.
        Minecraft mc = mc();
        if (mc.player == null || mc.getConnection() == null || mc.isLocalServer()) {
            return 0;
        }
        // The local player's own entry in the connection's player list. Without one, the result is
        // 0 as well.
        PlayerInfo info = mc.getConnection().getPlayerInfo(mc.player.getUUID());
        return info == null ? 0 : info.getLatency();
    }

    @Override
    public List<String> loadedMods() {
        List<String> ids = new ArrayList<>();
        // One id per mod container the Fabric loader reports. IntegrityMonitor compares these with
        // the server's forbidden ids without regard to case.
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            ids.add(mod.getMetadata().getId());
        }
        return ids;
    }

    @Override
    public void sendChat(String message) {
        LocalPlayer player = mc().player;
        if (player == null || message == null || message.isEmpty())
            return;
        // A leading slash is stripped and the rest is sent as a command, so "/" alone sends an
        // empty command. Null, empty or player-less calls do nothing.
        if (message.startsWith("/")) {
            player.connection.sendCommand(message.substring(1));
        } else {
            player.connection.sendChat(message);
        }
    }

    @Override
    public com.welsaro.g.LocalPlayer player() {
        // The returned view reads live values from this player instance. If the player entity is
        // later replaced, it keeps reading the old one.
        LocalPlayer player = mc().player;
        // A player without a level also gives null.
        if (player == null || mc().level == null)
            return null;
        return new com.welsaro.g.LocalPlayer() {
            public double x() {
                return player.getX();
            }

            public double y() {
                return player.getY();
            }

            public double z() {
                return player.getZ();
            }

            public float yaw() {
                return player.getYRot();
            }

            public float pitch() {
                return player.getXRot();
            }

            public int hurtTime() {
                return player.hurtTime;
            }

            public boolean onGround() {
                return player.onGround();
            }

            public boolean isSprinting() {
                return player.isSprinting();
            }

            public boolean hasMovementInput() {
                // keyPresses is read on each call, so the answer follows the player's current
                // input.
                net.minecraft.world.entity.player.Input input = player.input.keyPresses;
                // Only the directional keys and jump count as movement; sneak and sprint alone do
                // not.
                return input.forward() || input.backward() || input.left() || input.right() || input.jump();
            }
        };
    }

    @Override
    public List<java.util.UUID> worldPlayers() {
        Minecraft mc = mc();
        // Without a level, every list query here returns an immutable empty list instead of a new
        // one.
        if (mc.level == null)
            return java.util.Collections.emptyList();
        List<java.util.UUID> out = new ArrayList<>();
        for (Player p : mc.level.players()) {
            // The local player is included here; the second argument tells PlayerIds.forPlayer
            // which entry is the local one.
            out.add(PlayerIds.forPlayer(p.getUUID(), p == mc.player));
        }
        return out;
    }

    @Override
    public List<OtherPlayer> otherPlayers() {
        Minecraft mc = mc();
        if (mc.level == null)
            return java.util.Collections.emptyList();
        List<OtherPlayer> out = new ArrayList<>();
        for (Player p : mc.level.players()) {
            // Compared by identity with the game's player field, so only the local player entity
            // is skipped.
            if (p == mc.player)
                continue;
            // Name and coordinates are copied at call time, so the OtherPlayer does not follow the
            // player afterwards.
            out.add(new OtherPlayer(PlayerIds.forPlayer(p.getUUID(), false), p.getName().getString(),
                    p.getX(), p.getY(), p.getZ()));
        }
        return out;
    }

    @Override
    public List<EntityPosition> projectiles() {
        Minecraft mc = mc();
        if (mc.level == null)
            return java.util.Collections.emptyList();
        List<EntityPosition> out = new ArrayList<>();
        // Walks the entities the level keeps for rendering. The last EntityPosition argument is
        // always 0 in this class.
        for (net.minecraft.world.entity.Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof net.minecraft.world.entity.projectile.Projectile) {
                out.add(new EntityPosition(e.getId(), e.getX(), e.getY(), e.getZ(), 0));
            }
        }
        return out;
    }

    @Override
    public List<EntityPosition> droppedItems() {
        Minecraft mc = mc();
        if (mc.level == null)
            return java.util.Collections.emptyList();
        List<EntityPosition> out = new ArrayList<>();
        for (net.minecraft.world.entity.Entity e : mc.level.entitiesForRendering()) {
            // Only item entities lying in the world are listed, and ItemGlow draws a marker for
            // each one.
            if (e instanceof net.minecraft.world.entity.item.ItemEntity) {
                out.add(new EntityPosition(e.getId(), e.getX(), e.getY(), e.getZ(), 0));
            }
        }
        return out;
    }

    @Override
    public List<Item> armor() {
        List<Item> out = new ArrayList<>();
        LocalPlayer player = mc().player;
        if (player == null)
            return out;
        net.minecraft.world.entity.EquipmentSlot[] slots = {
                net.minecraft.world.entity.EquipmentSlot.HEAD,
                net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.entity.EquipmentSlot.LEGS,
                net.minecraft.world.entity.EquipmentSlot.FEET
        };
        // The order is head, chest, legs, feet. Empty slots are skipped, so list positions do not
        // map to fixed slots.
        for (net.minecraft.world.entity.EquipmentSlot slot : slots) {
            net.minecraft.world.item.ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isEmpty())
                out.add(new ModernItem(stack));
        }
        return out;
    }

    @Override
    public Item heldItem() {
        LocalPlayer player = mc().player;
        net.minecraft.world.item.ItemStack stack = player == null ? net.minecraft.world.item.ItemStack.EMPTY
                : player.getMainHandItem();
        // An empty main hand gives null, not an empty item.
        return stack.isEmpty() ? null : new ModernItem(stack);
    }

    @Override
    public List<Item> previewItems() {
        List<Item> out = new ArrayList<>();
        // These are fixed sample items, independent of the player's inventory.
        out.add(new ModernItem(ItemStacks.create(net.minecraft.world.item.Items.DIAMOND_HELMET, "diamond_helmet", 363)));
        out.add(new ModernItem(ItemStacks.create(net.minecraft.world.item.Items.DIAMOND_CHESTPLATE, "diamond_chestplate", 528)));
        out.add(new ModernItem(ItemStacks.create(net.minecraft.world.item.Items.DIAMOND_LEGGINGS, "diamond_leggings", 495)));
        out.add(new ModernItem(ItemStacks.create(net.minecraft.world.item.Items.DIAMOND_BOOTS, "diamond_boots", 429)));
        out.add(new ModernItem(ItemStacks.create(net.minecraft.world.item.Items.DIAMOND_SWORD, "diamond_sword", 1561)));
        return out;
    }

    @Override
    public List<StatusEffect> effects() {
        List<StatusEffect> out = new ArrayList<>();
        LocalPlayer player = mc().player;
        if (player == null)
            return out;
        // Each entry wraps the player's live effect instance rather than a snapshot of it.
        for (net.minecraft.world.effect.MobEffectInstance effect : player.getActiveEffects())
            out.add(new ModernEffect(effect));
        return out;
    }

    @Override
    public List<StatusEffect> previewEffects() {
        List<StatusEffect> out = new ArrayList<>();
        // Durations are in ticks, so 1800 is 90 seconds at 20 ticks per second. Amplifier 1 shows
        // as level II and 0 as level I.
        out.add(new ModernEffect(
                new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.SPEED, 1800, 1)));
        out.add(new ModernEffect(
                new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.STRENGTH, 900,
                        0)));
        return out;
    }

    @Override
    public int perspective() {
        // The camera type's ordinal. setPerspective uses the same numbering, so a value read here
        // can be written back unchanged.
        return mc().options.getCameraType().ordinal();
    }

    @Override
    public void setPerspective(int p) {
        net.minecraft.client.CameraType[] v = net.minecraft.client.CameraType.values();
        // Out-of-range indices are clamped rather than rejected: -1 selects the first camera type
        // and any index past the end selects the last.
        mc().options.setCameraType(v[Math.max(0, Math.min(v.length - 1, p))]);
    }

    @Override
    public boolean smoothCamera() {
        return mc().options.smoothCamera;
    }

    @Override
    public void setSmoothCamera(boolean smooth) {
        // Writes the option field directly; nothing here saves the options file.
        mc().options.smoothCamera = smooth;
    }

    @Override
    public double gamma() {
        // Reads the live option value, so after setGamma(100) this returns 16.0.
        return mc().options.gamma().get();
    }

    /**
     * Only the upper bound is clamped; a request of 100 is stored as 16.0. The value is written
     * through the accessor rather than the option's own setter.
     */
    @Override
    public void setGamma(double gamma) {
        ((OptionInstanceAccessor) mc().options.gamma()).welsaro$setValue(Math.min(MAX_GAMMA, gamma));
    }

    @Override
    public boolean debugScreenOpen() {
        // The debug entries are checked first, so the overlay is only queried once they exist.
        return mc().debugEntries != null && mc().getDebugOverlay().showDebugScreen();
    }

    @Override
    public KeyBind gameKey(KeyBind.Vanilla binding) {
        KeyMapping m;
        switch (binding) {
            case FORWARD:
                m = mc().options.keyUp;
                break;
            case BACK:
                m = mc().options.keyDown;
                break;
            case LEFT:
                m = mc().options.keyLeft;
                break;
            case RIGHT:
                m = mc().options.keyRight;
                break;
            case JUMP:
                m = mc().options.keyJump;
                break;
            case SNEAK:
                m = mc().options.keyShift;
                break;
            case SPRINT:
                m = mc().options.keySprint;
                break;
            case ATTACK:
                m = mc().options.keyAttack;
                break;
            case USE:
            // Any binding not listed above maps to the use key.
            default:
                m = mc().options.keyUse;
                break;
        }
        // The wrapper holds the game's own mapping, so pressing or setting it through the KeyBind
        // affects the vanilla binding too.
        return new ModernKey(m);
    }

    @Override
    public KeyBind registerKey(String name, int velKey) {
        // Mouse codes are registered as mouse-button mappings, and all other codes as keyboard
        // mappings. The mapping returned by the helper is the one that gets wrapped.
        KeyMapping m = KeyCodes.isMouse(velKey)
                ? new KeyMapping(name, InputConstants.Type.MOUSE, NativeKeys.toNativeMouse(KeyCodes.mouseButton(velKey)), keyCategory)
                : new KeyMapping(name, NativeKeys.toNativeKey(velKey), keyCategory);
        KeyMapping registered = KeyMappingHelper.registerKeyMapping(m);
        return new ModernKey(registered);
    }

    @Override
    public boolean isKeyDown(int velKey) {
        Minecraft mc = mc();
        // -1 means no key is bound, so it never reports as pressed.
        if (velKey == -1 || mc == null)
            return false;
        // Every other code, mouse codes included, is passed to NativeKeys.isDown unchanged.
        return NativeKeys.isDown(velKey);
    }

    @Override
    public void openScreen(com.welsaro.g.Screen screen) {
        if (screen == null) {
            // null closes whatever is open, vanilla screens included, and leaves no return target.
            mc().gui.setScreen(null);
            return;
        }
        // If a wrapped screen is already showing, its return target is reused instead of the
        // wrapper itself. Opening several screens in a row therefore does not build a chain, and
        // closing returns to the screen shown before the first one.
        Screen current = mc().gui.screen();
        Screen returnTo = (current instanceof ScreenHost) ? ((ScreenHost) current).getReturnTo() : current;
        // Example: opening A over the title screen and then B gives B the title screen as its
        // return target, not A.
        mc().gui.setScreen(new ScreenHost(screen, returnTo));
    }

    @Override
    public void closeScreen(com.welsaro.g.Screen screen) {
        Screen current = mc().gui.screen();
        // A screen only returns to its parent if it is the one currently wrapped. Otherwise every
        // screen is closed.
        if (current instanceof ScreenHost && ((ScreenHost) current).getScreen() == screen) {
            // Example: with B wrapped over the title screen, closing B returns to the title
            // screen, but closing A at that moment shuts B as well.
            mc().gui.setScreen(((ScreenHost) current).getReturnTo());
        } else {
            mc().gui.setScreen(null);
        }
    }

    @Override
    public com.welsaro.g.Screen currentScreen() {
        Minecraft mc = mc();
        // null when the game is missing or when the open screen is not one of the wrapped screens.
        return (mc != null && mc.gui.screen() instanceof ScreenHost)
                ? ((ScreenHost) mc.gui.screen()).getScreen()
                : null;
    }

    @Override
    public boolean isScreenOpen() {
        // Counts every screen, vanilla ones too, and ItemGlow skips drawing while this is true.
        return mc().gui.screen() != null;
    }

    @Override
    public void openVanilla(Platform.VanillaScreen screen, com.welsaro.g.Screen returnTo) {
        Screen parent = parentFor(returnTo);
        // The default label sits first but only catches values other than SINGLEPLAYER,
        // MULTIPLAYER and REALMS, which then open the options screen.
        switch (screen) {
            default:
                mc().gui.setScreen(new OptionsScreen(parent, mc().options));
                break;
            case SINGLEPLAYER:
                mc().gui.setScreen(new SelectWorldScreen(parent));
                break;
            case MULTIPLAYER:
                mc().gui.setScreen(new JoinMultiplayerScreen(parent));
                break;
            case REALMS:
                mc().gui.setScreen(new RealmsMainScreen(parent));
                break;
        }
    }

    private Screen parentFor(com.welsaro.g.Screen returnTo) {
        Screen current = mc().gui.screen();
        // The existing wrapper is reused when it already shows returnTo. Otherwise a new wrapper
        // with no return target is made, or null is returned when there is nothing to go back to.
        if (current instanceof ScreenHost && ((ScreenHost) current).getScreen() == returnTo)
            return current;
        return (returnTo == null) ? null : new ScreenHost(returnTo, null);
    }

    @Override
    public void connectToServer(String name, String address, com.welsaro.g.Screen returnTo) {
        Screen parent = parentFor(returnTo);
        // The current world is left before connecting. Without a parent, the multiplayer list over
        // a fresh title screen is used, so backing out lands on a menu rather than nowhere.
        if (mc().level != null) {
            mc().disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
            if (parent == null)
                parent = new JoinMultiplayerScreen(new TitleScreen());
        }
        // The raw address is parsed for the connection and also stored, together with the name, in
        // a new ServerData of type OTHER.
        ConnectScreen.startConnecting(parent, mc(),
                ServerAddress.parseString(address), new ServerData(name, address, ServerData.Type.OTHER), false, null);
    }

    @Override
    public int openToLan() {
        IntegratedServer server = mc().getSingleplayerServer();
        // -1 means no integrated server or no loaded world, and is also returned when publishing
        // fails.
        if (server == null || mc().level == null)
            return -1; // not in a singleplayer world

        if (server.isPublished())
            return server.getPort(); // already open — report its existing port

        // A free port is picked first. The world's own allow-commands flag is then passed on
        // unchanged.
        int port = HttpUtil.getAvailablePort();
        boolean ok = server.publishServer(
                net.minecraft.server.MinecraftServer.MultiplayerScope.LAN,
                server.getWorldData().isAllowCommands(), port);
        // A false result from publishServer becomes -1, the same value as the no-world case, so
        // callers cannot tell those apart.
        return ok ? port : -1;
    }

    @Override
    public String worldName() {
        // null outside singleplayer; otherwise the level name from the integrated server's world
        // data.
        return mc().getSingleplayerServer() == null
                ? null
                : mc().getSingleplayerServer().getWorldData().getLevelName();
    }

    @Override
    public int screenWidth() {
        // GUI-scaled size, which is also the screen size handed to WorldRenderView for projection.
        return mc().getWindow().getGuiScaledWidth();
    }

    @Override
    public int screenHeight() {
        return mc().getWindow().getGuiScaledHeight();
    }

    @Override
    public Renderer renderer() {
        return renderer;
    }

    @Override
    public WorldRenderView worldRenderView(float partialTicks) {
        Minecraft mc = mc();
        // These checks run before the try, so a missing game, level or player returns null without
        // the throttled notice.
        if (mc == null || mc.level == null || mc.player == null)
            return null;
        try {
            GameRenderState state = mc.gameRenderer.gameRenderState();
            if (state == null || state.levelRenderState == null)
                return null;
            CameraRenderState c = state.levelRenderState.cameraRenderState;
            // No view is produced until the camera has been initialized and the level is actually
            // being rendered this frame. Panoramic capture is also excluded, because its camera
            // does not match the player's view.
            if (c == null || !state.shouldRenderLevel || !c.initialized)
                return null;
            if (c.isPanoramicMode || c.pos == null
                    || c.projectionMatrix == null || c.viewRotationMatrix == null) {
                return null;
            }
            // The key ties the view to the current save or server. The dimension id passed below,
            // as text such as minecraft:overworld, separates the dimensions within that world.
            String world = waypointWorldKey(mc);
            int screenW = screenWidth();
            int screenH = screenHeight();
            // A missing world key (no integrated server and no usable server address) or a
            // zero-sized window yields no view.
            if (world == null || screenW <= 0 || screenH <= 0)
                return null;
            // cam is the eye position. The projection handed over comes from waypointProjection,
            // so projected points include the same first-person view effects the player sees.
            Vec3 cam = c.pos;
            // Both matrices are copied into fresh 16-float arrays, so the returned view does not
            // share storage with the render state.
            return WorldRenderView.fromMatrices(
                    world,
                    mc.level.dimension().identifier().toString(),
                    screenW, screenH, cam.x, cam.y, cam.z,
                    waypointProjection(state).get(new float[16]),
                    c.viewRotationMatrix.get(new float[16]));
        } catch (RuntimeException e) {
            // A failure costs only the current frame. The notice is throttled to one per 15000 ms
            // so a repeating error cannot flood the user.
            DebugLog.notifyThrottled("v26-worldRenderView", "26.3 WorldRenderView", "skipped a frame: " + e, 15000L);
            return null;
        }
    }

    /**
     * Returns singleplayer: plus the normalized absolute save folder, or server: plus the
     * lower-cased host and port, or null when neither is available.
     */
    private static String waypointWorldKey(Minecraft mc) {
        IntegratedServer server = mc.getSingleplayerServer();
        // Checked first, so a game running its integrated server, including when hosting LAN, is
        // always keyed by its save folder.
        if (server != null) {
            // Backslashes become slashes, so the same world folder always yields the same key text
            // whatever separator the path uses.
            return "singleplayer:"
                    + server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize()
                            .toString().replace('\\', '/');
        }
        ServerData data = mc.getCurrentServer();
        // A missing server entry or a blank ip gives null, and worldRenderView then returns no
        // view.
        if (data == null || data.ip == null || data.ip.trim().isEmpty())
            return null;
        ServerAddress address = ServerAddress.parseString(data.ip.trim());
        // The host is lowercased so addresses that differ only in case map to one key.
        String host = address.getHost().toLowerCase(Locale.ROOT);
        // An IPv6 literal is bracketed so the final ":port" stays unambiguous. For example, host
        // ::1 becomes "server:[::1]:" followed by the port.
        if (host.indexOf(':') >= 0 && !host.startsWith("["))
            host = "[" + host + "]";
        // Example: an ip with no port gets ServerAddress's default 25565. An entry for the same
        // host therefore gives the same key whether or not it spells out that port.
        return "server:" + host + ":" + address.getPort();
    }

    /**
     * Builds the projection the player actually sees: the camera's own projection plus death roll,
     * hurt tilt, view bobbing and the portal or nausea warp. Each effect is applied only when its
     * render state allows it, in that fixed order.
     */
    private static Matrix4f waypointProjection(GameRenderState state) {
        CameraRenderState c = state.levelRenderState.cameraRenderState;
        // May be null, in which case the death roll, hurt tilt and bobbing are all skipped.
        CameraEntityRenderState entity = c.entityRenderState;
        // The projection is copied so these view effects never alter the camera state that the
        // level renderer itself reads.
        Matrix4f proj = new Matrix4f(c.projectionMatrix);
        // Without options state only the death roll can apply, because hurt tilt, bobbing and the
        // warp all check this flag.
        boolean options = state.optionsRenderState != null;

        // Apply the first-person view effects (death tilt, hurt tilt, view bobbing,
        // portal/nausea warp) on top of the camera's projection matrix.
        if (entity != null && entity.isLiving) {
            if (entity.isDeadOrDying) {
                // The death roll grows with the clamped death time. At 0 it is 40 - 8000 / 200 = 0
                // degrees, and from 20 on it stays at 40 - 8000 / 220 ≈ 3.64 degrees.
                float dying = Math.min(entity.deathTime, 20.0f);
                proj.rotateZ((40.0f - 8000.0f / (dying + 200.0f)) * net.minecraft.util.Mth.DEG_TO_RAD);
            }
            if (options && entity.hurtTime >= 0.0f && entity.hurtDuration > 0) {
                // The tilt peaks late in the hurt animation because t is raised to the fourth
                // power. For example, t = 0.5 gives sin(0.0625 * π) ≈ 0.195, so about -2.73
                // degrees at full tilt strength. A zero hurtDuration is excluded above to avoid
                // dividing by zero.
                float t = entity.hurtTime / entity.hurtDuration;
                float s = Mth.sin(t * t * t * t * Mth.PI);
                float d = entity.hurtDir * net.minecraft.util.Mth.DEG_TO_RAD;
                // s peaks at 1 when t⁴ is 0.5, at t ≈ 0.84, which gives the full tilt of 14
                // degrees times damageTiltStrength. A strength of 0 removes the tilt.
                float intensity = (float) (-s * 14.0 * state.optionsRenderState.damageTiltStrength);
                // Rotating by -d, tilting, then rotating back by d leans the view toward hurtDir
                // instead of always rolling about the same axis. Swapping these calls changes the
                // result, because matrix operations compose in order.
                proj.rotateY(-d).rotateZ(intensity * net.minecraft.util.Mth.DEG_TO_RAD).rotateY(d);
            }
        }

        // Bobbing needs a player entity and the bobView option, so a non-player camera entity gets
        // no bob.
        if (options && state.optionsRenderState.bobView && entity != null && entity.isPlayer) {
            // Example: walk distance 0.5 and bob 0.1 give walk = π/2 and amplitude 0.1. The view
            // then shifts 0.05 sideways with no dip, rolls 0.3 degrees and pitches about 0.1
            // degrees.
            float walk = entity.backwardsInterpolatedWalkDistance * Mth.PI;
            float amplitude = Mth.sin(walk) * entity.bob;
            // The horizontal sway follows sin(walk) * bob, and the vertical dip is always downward
            // because of the abs. With bob = 0, all three operations below have no effect.
            proj.translate(amplitude * 0.5f, -Math.abs(Mth.cos(walk) * entity.bob), 0.0f);
            proj.rotateZ(amplitude * 3.0f * net.minecraft.util.Mth.DEG_TO_RAD);
            proj.rotateX(Math.abs(Mth.cos(walk - 0.2f) * entity.bob) * 5.0f
                    * net.minecraft.util.Mth.DEG_TO_RAD);
        }

        if (options && state.levelRenderState.playerRenderState != null) {
            float scale = state.optionsRenderState.screenEffectScale;
            // Portal and nausea do not add; the stronger one wins. The result is then scaled by
            // the square of screenEffectScale, so a scale of 0.5 quarters the warp.
            float strength = Math.max(state.levelRenderState.playerRenderState.portalEffectIntensity,
                    state.levelRenderState.playerRenderState.nauseaEffectIntensity)
                            * (scale * scale);
            if (strength > 0.0f) {
                // With strength 1, distortion = 5 / 6 - 0.04 ≈ 0.793, so the x axis is stretched
                // by 1 / 0.793² ≈ 1.59. The strength > 0 check skips the work when the result
                // would be the identity.
                float distortion = 5.0f / (strength * strength + 5.0f) - strength * 0.04f;
                float angle = state.levelRenderState.playerRenderState.spinningEffectAngle
                        * net.minecraft.util.Mth.DEG_TO_RAD;
                // The axis (0, √2/2, √2/2) has unit length, so the spin angle stays in true
                // radians. The stretch is applied in the rotated frame and then rotated back.
                float axis = Mth.SQRT_OF_TWO * 0.5f;
                proj.rotate(angle, 0.0f, axis, axis).scale(1.0f / (distortion * distortion), 1.0f, 1.0f)
                        .rotate(-angle, 0.0f, axis, axis);
            }
        }
        return proj;
    }

    /**
     * Disabling writes NEVER rather than restoring any earlier status of the entry.
     */
    @Override
    public void setPlayerHitboxesEnabled(boolean enabled) {
        // The game's own entity hitbox view: the debug screen entry that F3+B toggles.
        mc().debugEntries.setStatus(DebugScreenEntries.ENTITY_HITBOXES,
                enabled ? DebugScreenEntryStatus.ALWAYS_ON : DebugScreenEntryStatus.NEVER);
    }

    /** The concrete renderer, for callers that need more than the {@link Platform} surface. */
    public GuiCanvas modernRenderer() {
        // The same object renderer() returns, typed as the concrete class.
        return renderer;
    }

    @Override
    public Texture uploadTexture(String name, BufferedImage image) {
        // The name becomes part of the resource path, so it must only use characters an Identifier
        // path accepts, or construction throws.
        Identifier id = Identifier.fromNamespaceAndPath("welsaro", "dynamic/" + name);
        // The DynamicTexture takes the converted NativeImage, and its label supplier gives
        // welsaro: plus the name.
        mc().getTextureManager().register(id, new DynamicTexture(
                () -> "welsaro:" + name, toNativeImage(image)));
        // Width and height come from the source image, so callers can lay the texture out at its
        // real size.
        return new ModernTexture(id, image.getWidth(), image.getHeight());
    }

    /** Like {@link #uploadTexture} but samples with linear filtering and a mipmap
     * chain (see {@link SmoothTexture}). */
    @Override
    public Texture uploadSmoothTexture(String name, BufferedImage image) {
        // Same id scheme as uploadTexture, so one name used with both methods refers to the same
        // texture id.
        Identifier id = Identifier.fromNamespaceAndPath("welsaro", "dynamic/" + name);
        mc().getTextureManager().register(id, new SmoothTexture(
                "welsaro:" + name, toNativeImage(image)));
        return new ModernTexture(id, image.getWidth(), image.getHeight());
    }

    private static NativeImage toNativeImage(BufferedImage image) {
        // Each source pixel is copied as the packed ARGB int returned by getRGB.
        NativeImage image2 = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // getRGB returns default ARGB whatever the BufferedImage's own type, so indexed
                // and grey images convert as well.
                image2.setPixel(x, y, image.getRGB(x, y));
            }
        }
        return image2;
    }

    /** Texture with linear filtering and up to {@link #MAX_LEVELS} mip levels,
     * built on the CPU from the source image by repeated halving while both
     * dimensions stay even. */
    private static final class SmoothTexture extends AbstractTexture {
        /**
         * Caps the extra levels at four, so a 64×64 image gets levels down to 4×4 and stops there.
         */
        private static final int MAX_LEVELS = 4;

        public SmoothTexture(String name, NativeImage image) {
            int levels = 0;
            // The exponent parses as w >> (levels + 1) because + binds tighter than >>. Each pass
            // needs both current dimensions to be even and the next level to be at least 1 pixel.
            // For example, 64x48 stops at MAX_LEVELS with 4 extra levels down to 4x3, and 6x6
            // stops after one level at 3x3 because 3 is odd.
            while (levels < MAX_LEVELS && (image.getWidth() >> levels) % 2 == 0
                    && (image.getHeight() >> levels) % 2 == 0
                    && image.getWidth() >> levels + 1 > 0
                    && image.getHeight() >> levels + 1 > 0) {
                levels++;
            }
            // levels + 1 is passed to the device as the mip level count, matching the loop below
            // that writes levels 0 through levels.
            GpuDevice device = RenderSystem.getDevice();
            // The texture gets levels + 1 mip levels: the full-size image plus each halving
            // counted above.
            this.texture = device.createTexture(() -> name, 5,
                    GpuFormat.RGBA8_UNORM, image.getWidth(), image.getHeight(), 1, levels + 1);
            // Mipmapped sampling is requested only when at least one smaller level exists. A
            // texture whose size is odd on either axis is sampled linearly from its base level
            // alone.
            this.sampler = RenderSystem.getSamplerCache().getRepeat(FilterMode.LINEAR, levels > 0);
            // The view covers the whole texture, so sampling can reach every level written below.
            this.textureView = device.createTextureView(this.texture);
            // One encoder collects every level's upload, and the single submit after the loop
            // sends them together.
            CommandEncoder encoder = device.createCommandEncoder();
            List<NativeImage> levelImages = new ArrayList<>();
            levelImages.add(image);
            // This constructor takes ownership of the passed image. The finally block closes it
            // together with every generated level, even if an upload or submit throws, so callers
            // must not use the image afterwards.
            try {
                NativeImage previous = image;
                // Level n is written from the image halved n times. The last iteration does not
                // halve, so no unused extra image is created.
                for (int level = 0; level <= levels; level++) {
                    encoder.writeToTexture(this.texture, previous, level, 0, 0, 0);
                    if (level < levels) {
                        previous = halve(previous);
                        levelImages.add(previous);
                    }
                }
                encoder.submit();
            } finally {
                for (NativeImage levelImage : levelImages) {
                    levelImage.close();
                }
            }
        }

        /** 2×2 alpha-weighted box downsample, so transparent texels don't bleed
         * their color into the smaller level. */
        private static NativeImage halve(NativeImage source) {
            // Integer division is exact here, because the constructor only halves when both
            // dimensions are even.
            NativeImage mip = new NativeImage(source.getWidth() / 2, source.getHeight() / 2, false);
            // Each output texel reads the 2×2 block at twice its coordinates; for example, mip (3,
            // 1) averages source texels x 6..7, y 2..3.
            for (int y = 0; y < mip.getHeight(); y++) {
                for (int x = 0; x < mip.getWidth(); x++) {
                    int alphaSum = 0;
                    int redSum = 0;
                    int greenSum = 0;
                    int blueSum = 0;
                    for (int dy = 0; dy < 2; dy++) {
                        for (int dx = 0; dx < 2; dx++) {
                            int pixel = source.getPixel(x * 2 + dx, y * 2 + dy);
                            // Each channel is weighted by its alpha. For example, one opaque red
                            // texel beside three fully transparent ones gives alpha 255 / 4 = 63
                            // and red (255 * 255) / 255 = 255. Without weighting, the red would
                            // drop to 63 and the edge would darken.
                            int a = pixel >>> 24;
                            alphaSum += a;
                            redSum += ((pixel >> 16) & 0xFF) * a;
                            greenSum += ((pixel >> 8) & 0xFF) * a;
                            blueSum += (pixel & 0xFF) * a;
                        }
                    }
                    // Alpha is averaged plainly and truncated, so alphas 255, 255, 0 and 0 give
                    // 510 / 4 = 127.
                    int resultPixel;
                    // If all four texels are fully transparent, there is no color to average, and
                    // dividing by alphaSum would throw. The result is transparent zero instead.
                    if (alphaSum == 0) {
                        resultPixel = 0;
                    } else {
                        // Sums cannot overflow: at most 4 * 255 * 255 = 260100 per channel.
                        // Truncating division rounds every channel down.
                        resultPixel = (alphaSum / 4) << 24
                                | (redSum / alphaSum) << 16
                                | (greenSum / alphaSum) << 8
                                | (blueSum / alphaSum);
                    }
                    mip.setPixel(x, y, resultPixel);
                }
            }
            return mip;
        }
    }

    @Override
    public void deleteTexture(Texture texture) {
        // Texture handles of any other type are ignored.
        if (texture instanceof ModernTexture) {
            // Only the id is needed; width and height play no part in the release.
            mc().getTextureManager().release(((ModernTexture) texture).id());
        }
    }

    /** A texture registered with the game's texture manager under {@code id}. */
    public record ModernTexture(Identifier id, int width, int height) implements Texture {
    }

    /**
     * Holds the stack itself, not a copy, so the values below follow the stack's current state.
     */
    public record ModernItem(ItemStack stack) implements Item {
        @Override
        public boolean isDamageable() {
            return this.stack.isDamageableItem();
        }

        @Override
        public int maxDamage() {
            // For preview stacks built without bound components, this is the maxDamage given to
            // ItemStacks.create.
            return this.stack.getMaxDamage();
        }

        @Override
        public int damage() {
            return this.stack.getDamageValue();
        }
    }

    /**
     * Wraps an effect instance; name gives the effect's display name in the game's current
     * language.
     */
    public record ModernEffect(MobEffectInstance effect) implements StatusEffect {
        @Override
        public String name() {
            return this.effect.getEffect().value().getDisplayName().getString();
        }

        @Override
        public int amplifier() {
            return this.effect.getAmplifier();
        }

        @Override
        public String duration() {
            Minecraft minecraft = Minecraft.getInstance();
            // The level's tick rate is used so the shown time matches a changed tick rate. Without
            // a level, 20 is assumed.
            float tickRate = minecraft.level == null ? 20.0f : minecraft.level.tickRateManager().tickrate();
            // The 1.0 multiplier leaves the effect's remaining ticks unscaled before they are
            // formatted.
            return MobEffectUtil.formatDuration(this.effect, 1.0f, tickRate).getString();
        }
    }

    /**
     * Bridges a game KeyMapping to KeyBind. isDown, consumeClick and setDown act on the mapping's
     * own state, so the game sees these changes too.
     */
    public record ModernKey(KeyMapping mapping) implements KeyBind {
        @Override
        public boolean isDown() {
            return this.mapping.isDown();
        }

        @Override
        public boolean consumeClick() {
            return this.mapping.consumeClick();
        }

        @Override
        public void setDown(boolean down) {
            this.mapping.setDown(down);
        }

        @Override
        public int key() {
            // The current key is read through the KeyMappingAccessor mixin, so a rebinding made in
            // the game's controls shows up here.
            com.mojang.blaze3d.platform.InputConstants.Key key =
                    ((com.welsaro.client.v1_21.mixin.KeyMappingAccessor) this.mapping).welsaro$getKey();
            if (key.getType() == com.mojang.blaze3d.platform.InputConstants.Type.MOUSE) {
                // Mouse buttons convert back to this code's mouse codes, mirroring how registerKey
                // turned them into native buttons.
                return KeyCodes.mouse(NativeKeys.fromNativeMouse(key.getValue()));
            }
            // Key types other than mouse and keyboard have no code here and report -1.
            return key.getType() == com.mojang.blaze3d.platform.InputConstants.Type.KEYBOARD
                    ? NativeKeys.fromNativeKey(key.getValue()) : -1;
        }

        @Override
        public String keyName() {
            // The text comes from the game's translated key message rather than from KeyCodes.
            return this.mapping.getTranslatedKeyMessage().getString();
        }
    }
}
