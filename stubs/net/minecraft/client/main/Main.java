// Stand-in for Minecraft (not the real game): the game's main, the host's part only. It loads the mod as Fabric Loader does and runs the game loop on typed commands.
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.launch.GameLauncher;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;

import org.joml.Matrix4f;

/**
 * {@code java net.minecraft.client.main.Main --gameDir DIR [--username NAME]}, then one command a line on standard
 * input: tick [n], key CODE (a GLFW key code), hold CODE | X Y [BUTTON], release CODE | X Y [BUTTON],
 * click X Y [BUTTON], move X Y, scroll X Y AMOUNT, type TEXT, chat TEXT, say TEXT, join singleplayer NAME,
 * join server HOST:PORT, leave, open title|multiplayer, hud, screen, quit. What reaches the server is printed
 * after the command that sent it. The game stops, firing CLIENT_STOPPING, whenever its loop ends: on quit, at
 * the end of input, or when something calls Minecraft.stop.
 */
public final class Main {
    private final Minecraft minecraft;
    private final AvatarRenderer avatarRenderer;
    private final List<RenderLayer<AvatarRenderState, PlayerModel>> layers = new ArrayList<>();
    private boolean stopped;
    private ClientPacketListener connection;
    private int sentPrinted;

    private Main(Minecraft minecraft, AvatarRenderer avatarRenderer) {
        this.minecraft = minecraft;
        this.avatarRenderer = avatarRenderer;
    }

    /**
     * The game's main parses many options and runs its own frame loop; this one reads only
     * --gameDir and --username and steps the game by commands from standard input.
     */
    public static void main(String[] args) throws Exception {
        if (!GameLauncher.isLaunched(Main.class)) {
            // As Fabric Loader does: the game runs in the class loader that applies the mods' mixins.
            GameLauncher.launch(Main.class.getName(), args);
            return;
        }
        String gameDir = ".";
        // The game's default name adds a number to Player; this stub always uses Player.
        String username = "Player";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--gameDir")) gameDir = args[i + 1];
            if (args[i].equals("--username")) username = args[i + 1];
        }
        Main game = boot(Paths.get(gameDir), username);
        System.out.println("started " + game.minecraft.getWindow().getGuiScaledWidth() + "x"
                + game.minecraft.getWindow().getGuiScaledHeight());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (game.minecraft.isRunning() && (line = in.readLine()) != null) {
            if (line.isBlank()) continue;
            try {
                System.out.print(game.run(line.trim()));
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            System.out.flush();
        }
        if (game.minecraft.isRunning()) game.run("quit");
        System.exit(0);
    }

    /** Loads the mod's client entrypoint from fabric.mod.json, sets up the game, shows the loading overlay and fires CLIENT_STARTED. */
    public static Main boot(Path gameDir, String username) throws Exception {
        FabricLoaderImpl.INSTANCE.setGameDir(gameDir);
        JsonObject mod;
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Fabric Loader reads every mod's metadata and also takes entries as objects or
        // Class::member references; this reads one fabric.mod.json resource and takes each client
        // entry as a class name with a no-argument constructor.
        for (var entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
        Minecraft minecraft = new Minecraft(new User(username, uuid, "", Optional.empty(), Optional.empty()), new Window());
        Minecraft.setInstance(minecraft);
        AvatarRenderer renderer = new AvatarRenderer(new EntityRendererProvider.Context(),
                new PlayerModel(minecraft.getEntityModels().bakeLayer(ModelLayers.PLAYER)));
        Main game = new Main(minecraft, renderer);
        LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderers(new EntityType<>(), renderer,
                layer -> game.addLayer(layer), new EntityRendererProvider.Context());
        minecraft.gui.setScreen(new TitleScreen());
        minecraft.setOverlay(new LoadingOverlay(false)); // the game's first load
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(minecraft);
        return game;
    }

    @SuppressWarnings("unchecked")
    private void addLayer(RenderLayer<?, ?> layer) {
        RenderLayer<AvatarRenderState, PlayerModel> avatarLayer = (RenderLayer<AvatarRenderState, PlayerModel>) layer;
        avatarRenderer.addLayer(avatarLayer);
        layers.add(avatarLayer);
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    /** Runs one typed command; returns what it prints. When the game has stopped by then, its loop ends: CLIENT_STOPPING. */
    public String run(String command) {
        String out = command(command);
        if (connection != null) {
            List<String> sent = connection.sent();
            StringBuilder lines = new StringBuilder(out);
            for (; sentPrinted < sent.size(); sentPrinted++) lines.append("sent: ").append(sent.get(sentPrinted)).append('\n');
            out = lines.toString();
        }
        if (!minecraft.isRunning() && !stopped) {
            stopped = true;
            ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(minecraft);
        }
        return out;
    }

    private String command(String command) {
        String[] words = command.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] args = rest.isEmpty() ? new String[0] : rest.split(" ");
        switch (words[0]) {
            case "tick" -> {
                // The game renders as many frames per tick as its frame rate allows, at partial
                // ticks between 0 and 1; here each tick is followed by exactly one level frame at
                // partial tick 1.
                for (int i = rest.isEmpty() ? 1 : Integer.parseInt(rest); i > 0; i--) {
                    tick();
                    renderLevel(); // the game renders between ticks
                }
                return "";
            }
            case "key" -> {
                KeyEvent event = new KeyEvent(scancode(Integer.parseInt(rest)));
                minecraft.keyboardHandler.keyPress(0L, 1, event);
                minecraft.keyboardHandler.keyPress(0L, 0, event);
                return "";
            }
            case "click" -> {
                mouseButton(args, 1);
                mouseButton(args, 0);
                return "";
            }
            case "hold", "release" -> {
                // A key held (or let go) across ticks: one GLFW code, or a mouse button as click takes it.
                int action = words[0].equals("hold") ? 1 : 0;
                if (args.length == 1) minecraft.keyboardHandler.keyPress(0L, action, new KeyEvent(scancode(Integer.parseInt(args[0]))));
                else mouseButton(args, action);
                return "";
            }
            case "move" -> {
                // The mouse moves; a held button stays held.
                Window window = minecraft.getWindow();
                minecraft.mouseHandler.onMove(0L, Double.parseDouble(args[0]) * window.getGuiScale(),
                        Double.parseDouble(args[1]) * window.getGuiScale());
                return "";
            }
            case "scroll" -> {
                Window window = minecraft.getWindow();
                minecraft.mouseHandler.onMove(0L, Double.parseDouble(args[0]) * window.getGuiScale(),
                        Double.parseDouble(args[1]) * window.getGuiScale());
                minecraft.mouseHandler.onScroll(0L, 0, Double.parseDouble(args[2]));
                return "";
            }
            case "type" -> {
                Screen screen = minecraft.gui.screen();
                if (screen != null) rest.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c)));
                return "";
            }
            case "chat" -> {
                Component message = Component.literal(rest);
                if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, false)) return "chat hidden\n";
                return "chat: " + ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(message, false).getString() + "\n";
            }
            case "say" -> {
                // The player sends chat, as the chat screen does.
                if (minecraft.player == null) return "not in a world\n";
                minecraft.player.connection.sendChat(rest);
                return "";
            }
            case "join" -> {
                join(args[0], args[1]);
                return "";
            }
            case "leave" -> {
                minecraft.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
                return "";
            }
            case "open" -> {
                minecraft.gui.setScreen(rest.equals("multiplayer") ? new JoinMultiplayerScreen(new TitleScreen()) : new TitleScreen());
                return "";
            }
            case "hud", "screen" -> {
                return frame(words[0].equals("screen"));
            }
            case "quit" -> {
                minecraft.stop();
                return "";
            }
            default -> {
                return "unknown command: " + command + "\n";
            }
        }
    }

    /** The mouse at X Y (GUI coordinates), then button (0 left, 1 right, 2 middle) pressed (action 1) or released (0). */
    private void mouseButton(String[] args, int action) {
        Window window = minecraft.getWindow();
        minecraft.mouseHandler.onMove(0L, Double.parseDouble(args[0]) * window.getGuiScale(),
                Double.parseDouble(args[1]) * window.getGuiScale());
        int button = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        minecraft.mouseHandler.onButton(0L, new MouseButtonInfo(button == 1 ? 3 : button == 2 ? 2 : 1), action);
    }

    /** One game tick: the open screen, the player's input, then END_CLIENT_TICK. */
    public void tick() {
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.tick();
        if (minecraft.player != null) minecraft.player.input.tick(minecraft.options);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
    }

    private void join(String kind, String target) {
        connection = new ClientPacketListener();
        sentPrinted = 0;
        if (kind.equals("singleplayer")) {
            Path world = FabricLoaderImpl.INSTANCE.getGameDir().resolve("saves").resolve(target);
            minecraft.setSingleplayerServer(new IntegratedServer(world, new WorldData() {
                @Override
                public boolean isAllowCommands() {
                    return true;
                }

                @Override
                public String getLevelName() {
                    return target;
                }
            }));
        } else {
            minecraft.setCurrentServer(new ServerData("Server", target, ServerData.Type.OTHER));
        }
        User user = minecraft.getUser();
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        GameProfile profile = new GameProfile(user.getProfileId(), user.getName());
        LocalPlayer player = new LocalPlayer(profile, connection);
        connection.addPlayerInfo(new PlayerInfo(profile));
        level.addEntity(player);
        minecraft.level = level;
        minecraft.player = player;
        minecraft.gui.setScreen(null);
    }

    /**
     * Renders one frame: the mouse's movement turns the player, the players the camera shows are set up and go
     * through the entity render layers, then the HUD (or the open screen, at the mouse's position) is drawn, and the
     * loading overlay over it while it shows; prints the open screen's class, the overlay's, the field of view and
     * camera rotation of a HUD frame in a world, and every string drawn with the game's font.
     */
    public String frame(boolean screenOnly) {
        StringBuilder out = new StringBuilder();
        int[] vertices = {0};
        String view = renderLevel();
        if (minecraft.level != null) {
            VertexConsumer counter = countingConsumer(vertices);
            SubmitNodeCollector collector = (poseStack, type, geometry) -> geometry.render(poseStack.last(), counter);
            for (AbstractClientPlayer player : minecraft.level.players()) {
                // The camera's own entity is drawn only when the camera is detached from its eyes.
                if (player == minecraft.getCameraEntity() && !minecraft.gameRenderer.getMainCamera().isDetached()) continue;
                AvatarRenderState state = avatarRenderer.createRenderState();
                avatarRenderer.extractRenderState(player, state, 1.0f);
                avatarRenderer.getModel().setupAnim(state); // as the renderer sets the model up before its layers
                for (RenderLayer<AvatarRenderState, PlayerModel> layer : layers) {
                    layer.submit(new PoseStack(), collector, 0xF000F0, state, state.yRot, state.xRot);
                }
            }
        }
        Window window = minecraft.getWindow();
        GuiRenderState renderState = new GuiRenderState();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(renderState, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        Screen screen = minecraft.gui.screen();
        MouseHandler mouse = minecraft.mouseHandler;
        int mouseX = (int) (mouse.xpos() * window.getGuiScaledWidth() / window.getWidth());
        int mouseY = (int) (mouse.ypos() * window.getGuiScaledHeight() / window.getHeight());
        if (screenOnly) {
            if (screen != null) screen.extractRenderState(graphics, mouseX, mouseY, 1.0f);
        } else {
            minecraft.gui.hud.extractRenderState(graphics, ignoreFreeze -> 1.0f);
        }
        // The loading overlay, while the game shows it, over the rest of the frame.
        LoadingOverlay overlay = minecraft.getOverlay();
        if (overlay != null) overlay.extractRenderState(graphics, mouseX, mouseY, 1.0f);
        minecraft.countFrame();
        out.append("screen: ").append(screen == null ? "none" : screen.getClass().getName()).append('\n');
        if (overlay != null) out.append("overlay: ").append(overlay.getClass().getName()).append('\n');
        if (!screenOnly) out.append(view);
        if (vertices[0] > 0) out.append("entity layers: ").append(vertices[0]).append(" vertices\n");
        renderState.forEachElement(element -> {
            if (element instanceof GuiGraphicsExtractor.DrawnText text) {
                out.append(String.format("text \"%s\" at %.1f,%.1f #%08x%n", text.text(), text.x(), text.y(), text.color()));
            }
        });
        return out.toString();
    }

    /**
     * The level's part of every frame, which the game renders between ticks too: the mouse's movement turns the
     * player, and in a world the camera is set up; returns its field of view and rotation.
     */
    private String renderLevel() {
        minecraft.mouseHandler.handleAccumulatedMovement();
        // The level's camera (eye position, the perspective's rotation, the field of view), as the game's renderer
        // sets it up and extracts it.
        GameRenderState gameState = minecraft.gameRenderer.gameRenderState();
        gameState.shouldRenderLevel = minecraft.level != null && minecraft.player != null;
        if (!gameState.shouldRenderLevel) return "";
        Window window = minecraft.getWindow();
        Camera mainCamera = minecraft.gameRenderer.getMainCamera();
        CameraType type = minecraft.options.getCameraType();
        mainCamera.setup(minecraft.level, minecraft.player, !type.isFirstPerson(), type == CameraType.THIRD_PERSON_FRONT, 1.0f);
        float fov = minecraft.gameRenderer.getFov(mainCamera, 1.0f, true);
        CameraRenderState camera = gameState.levelRenderState.cameraRenderState;
        camera.initialized = true;
        camera.pos = minecraft.player.getEyePosition();
        // The game's far plane follows the render distance; this stub fixes it at 1024.
        camera.projectionMatrix = new Matrix4f().perspective((float) Math.toRadians(fov),
                (float) window.getWidth() / window.getHeight(), 0.05f, 1024.0f);
        camera.viewRotationMatrix = new Matrix4f().rotationYXZ((float) Math.PI - (float) Math.toRadians(mainCamera.getYRot()),
                (float) -Math.toRadians(mainCamera.getXRot()), 0.0f).invert();
        return String.format("camera: fov %.1f, yaw %.1f, pitch %.1f%n", fov, mainCamera.getYRot(), mainCamera.getXRot());
    }

    /** A vertex sink that counts the vertices it is given into count[0]. */
    public static VertexConsumer countingConsumer(int[] count) {
        return new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) {
                count[0]++;
                return this;
            }

            public VertexConsumer setUv(float u, float v) {
                return this;
            }

            public VertexConsumer setColor(int argb) {
                return this;
            }

            public VertexConsumer setOverlay(int overlay) {
                return this;
            }

            public VertexConsumer setLight(int light) {
                return this;
            }

            public VertexConsumer setNormal(float x, float y, float z) {
                return this;
            }
        };
    }

    /** The game reads keys as SDL scancodes; the command line takes GLFW key codes. */
    static int scancode(int glfw) {
        if (glfw >= 65 && glfw <= 90) return glfw - 61;
        if (glfw >= 49 && glfw <= 57) return glfw - 19;
        if (glfw >= 290 && glfw <= 301) return glfw - 232;
        return switch (glfw) {
            case 48 -> 39;
            case 257 -> 40;
            case 256 -> 41;
            case 259 -> 42;
            case 258 -> 43;
            case 32 -> 44;
            case 45 -> 45;
            case 61 -> 46;
            case 96 -> 53;
            case 262 -> 79;
            case 263 -> 80;
            case 264 -> 81;
            case 265 -> 82;
            case 341 -> 224;
            case 340 -> 225;
            case 342 -> 226;
            case 345 -> 228;
            case 344 -> 229;
            case 346 -> 230;
            default -> glfw;
        };
    }
}
