/*
 * Shared helpers that boot the game for a test class and drive it. boot and offline start the
 * game, until ticks it while waiting for a condition, and click and the run command feed it input.
 * shows, extracted and drawn read back what the game would draw. The web and backend servers are
 * created once in static fields, and main holds the game that boot started; until ticks main, so
 * it works only after boot. Where mixins aren't applied, these helpers call the mod's handlers
 * through Hooks, so they see the same output as the running mod.
 */
package com.welsaro.g;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welsaro.client.v1_21.mixin.AvatarRendererMixin;
import com.welsaro.client.v1_21.mixin.GuiMixin;
import com.welsaro.client.v1_21.mixin.Hooks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.loader.impl.launch.GameLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.world.entity.EntityType;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import stub.backend.Backend;
import stub.web.WebServices;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * The game stand-in booted with the mod, against the backend stand-in and the outside services'
 * stand-in (one per test class: each class runs in a JVM of its own).
 */
final class Game {
    /**
     * Created when Game is first used but not started; services starts both servers and stop stops
     * both.
     */
    static final WebServices WEB = new WebServices();
    static final Backend BACKEND = new Backend();
    /**
     * Set only by boot; offline returns its game without storing it here.
     */
    static Main main;

    private Game() {
    }

    /**
     * Runs body's main in the game's class loader, as the start runs the game: the mod's mixins are applied there, to
     * a game of its own (classes there are not the test's). A failed assertion there fails the caller. Once a JVM.
     */
    static void withMixins(Class<?> body, String... args) throws Exception {
        // Launching replaces the thread's context class loader, so the old one is put back even
        // when the body fails.
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        try {
            // Only the class name crosses over, so body's main runs against the launched loader's
            // copy of the game and mod, not the test's.
            GameLauncher.launch(body.getName(), args);
        } finally {
            Thread.currentThread().setContextClassLoader(context);
        }
    }

    /** Writes the game's welsaro/config.json with GLFW key codes and these modules ("Name":{...}, ...); returns its path. */
    static Path config(Path gameDir, String modules) throws IOException {
        Path config = gameDir.resolve("welsaro/config.json");
        Files.createDirectories(config.getParent());
        // Overwrites any earlier config. modules is spliced in as raw JSON, so it must already be
        // valid object members.
        Files.writeString(config, "{\"keyCodes\":\"glfw\",\"modules\":{" + modules + "}}");
        return config;
    }

    /** Boots the game as player with nothing listening at the backend's address: the client stays offline. */
    static Main offline(Path gameDir, String player) throws Exception {
        // A loopback port that nothing listens on, so the socket never signs in and the client
        // runs signed out.
        System.setProperty("welsaro.server", "ws://127.0.0.1:1");
        return Main.boot(gameDir, player);
    }

    /** Starts both stand-ins and points the mod at them; call before anything loads class a. */
    static void services() throws Exception {
        WEB.start();
        // start(0) binds a free port and returns it, and the mod's server property then names that
        // port.
        System.setProperty("welsaro.server", "ws://127.0.0.1:" + BACKEND.start(0));
        System.setProperty("welsaro.imgurClientId", "welsaro-test");
    }

    /** Boots the game as Steve and waits until the socket has signed in. */
    static void boot(Path gameDir) throws Exception {
        main = Main.boot(gameDir, "Steve");
        // Returns only once the socket manager reports a signed-in session, or fails after 20
        // seconds.
        until("the socket to sign in", () -> Client.INSTANCE.getSocketManager().isAuthenticated());
    }

    static void stop() {
        // Quits the game only if boot ran.
        if (main != null) main.run("quit");
        BACKEND.stop();
        WEB.stop();
    }

    /** Ticks the game until the condition holds, for at most 20 seconds. */
    static void until(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        // The condition is checked before each tick, so a condition that is already true returns
        // without any tick.
        while (!condition.getAsBoolean()) {
            // fail throws, so the loop ends with an AssertionError that names what was awaited.
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting for " + what);
            // Uses main, so boot must have run first.
            main.tick();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void click(float x, float y) {
        // Coordinates are GUI-scaled and formatted as floats, for example "click 160.0 93.0".
        main.run("click " + x + " " + y);
    }

    static String clipboard() {
        return Client.platform().getClipboard();
    }

    static List<String> opened() {
        try {
            return WEB.opened();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the session server saw the named player join (as the socket sign-in does). */
    static boolean joined(String name) {
        return WEB.joins().stream().anyMatch(join -> join.name().equals(name));
    }

    /**
     * Opens the Accounts screen as the main menu's account chip does and clicks the named
     * account's row (AccountsScreen's layout on the 427x240 GUI).
     */
    static void switchAccount(String name) {
        Client.platform().openScreen(new AccountsScreen());
        List<Account> accounts = Client.INSTANCE.getAccountManager().getAccounts();
        // The row index comes from the account manager's order, which matches the screen's rows;
        // it is -1 if the name is absent.
        int row = accounts.stream().map(Account::getName).toList().indexOf(name);
        if (row < 0) fail("No account " + name);
        // Panel height is 96 plus 36 per account, capped at 200; two accounts give 168.
        float height = Math.min(240 - 40, 96 + accounts.size() * 36);
        // Centres the panel vertically, then goes 40 down to the first row and 16 into it. With
        // two accounts, row 0 is clicked at y = 36 + 40 + 16 = 92 and row 1 at 128.
        click(150, (240 - height) / 2 + 40 + row * 36 + 16);
    }

    /**
     * Whether the open screen, drawn once with the toasts over it (GuiMixin's call), shows the text
     * in the mod's own font: its glyphs, as FontRenderer lays them out at the GUI scale, in one of
     * the frame's glyph runs.
     */
    static boolean shows(SmoothFont font, String text) {
        Minecraft mc = Minecraft.getInstance();
        GuiRenderState frame = new GuiRenderState();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(frame, mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        // The mouse at (-1, -1) leaves every widget unhovered.
        if (mc.gui.screen() != null) mc.gui.screen().extractRenderState(graphics, -1, -1, 1.0F);
        // Draws the toasts into the same frame, as GuiMixin does in the game.
        Hooks.call(new GuiMixin() { }, "welsaro$notifications", graphics, new CallbackInfo("extractDebugOverlay", false));
        StringBuilder wanted = new StringBuilder(";");
        // Records each glyph as its atlas position divided by the page size, with entries
        // separated by semicolons; this is the same form the runs below use.
        FontRenderer.of(font).layout(text, FontRenderer.pixelScale((float) mc.getWindow().getGuiScale()), 0, false,
                (page, glyph, x, y, color) -> wanted.append(glyph.x / (float) page.width).append(',').append(glyph.y / (float) page.height).append(';'));
        List<String> runs = new ArrayList<>();
        frame.forEachElement(element -> {
            if (!(element instanceof TexturedQuadsRenderState run)) return;
            StringBuilder uvs = new StringBuilder(";");
            // Each quad takes 8 floats, and entries 4 and 5 are the values compared against the
            // glyph positions.
            for (int q = 0; q < run.count(); q++) uvs.append(run.quads()[q * 8 + 4]).append(',').append(run.quads()[q * 8 + 5]).append(';');
            runs.add(uvs.toString());
        });
        // The semicolons around every entry mean the text matches only on whole entries, in order,
        // within a single run.
        return runs.stream().anyMatch(run -> run.contains(wanted));
    }

    /** A player renderer as the game builds it. */
    private static AvatarRenderer renderer() {
        return new AvatarRenderer(new EntityRendererProvider.Context(),
                new PlayerModel(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER)));
    }

    /** The local player's render state: the game's, then AvatarRendererMixin's call at the end of extractRenderState (the mixin's own where it is applied). */
    static AvatarRenderState extracted() {
        return extracted(renderer());
    }

    private static AvatarRenderState extracted(AvatarRenderer renderer) {
        Minecraft mc = Minecraft.getInstance();
        AvatarRenderState state = renderer.createRenderState();
        renderer.extractRenderState(mc.player, state, 1.0F);
        // When launched with mixins, the applied AvatarRendererMixin has already run inside
        // extractRenderState, so calling the handler here too would apply it twice.
        if (!GameLauncher.isLaunched(Game.class)) {
            Hooks.call(new AvatarRendererMixin() { }, "welsaro$extract", mc.player, state, 1.0F, new CallbackInfo("extractRenderState", false));
        }
        return state;
    }

    /** The local player drawn once by the layers WelsaroFabric registers on a player renderer: "render type: vertex count" a submit. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<String> drawn() {
        AvatarRenderer renderer = renderer();
        List<RenderLayer> layers = new ArrayList<>();
        // Fires Fabric's registration event on a fresh renderer with a blank entity type,
        // collecting the layers the mod adds.
        LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderers(new EntityType<>(), renderer, layers::add,
                new EntityRendererProvider.Context());
        // Extracted with the same renderer the layers were registered on.
        AvatarRenderState state = extracted(renderer);
        List<String> drawn = new ArrayList<>();
        SubmitNodeCollector collector = (pose, type, geometry) -> {
            int[] vertices = {0};
            // Each submit's geometry is replayed into a counter, so each list entry stands for one
            // submit.
            geometry.render(pose.last(), Main.countingConsumer(vertices));
            drawn.add(type + ": " + vertices[0]);
        };
        // Submits every registered layer with a fresh pose stack and the state's own rotations.
        for (RenderLayer layer : layers) layer.submit(new PoseStack(), collector, 0xF000F0, state, state.yRot, state.xRot);
        return drawn;
    }
}
