/*
 * Checks the visual modules in one shared singleplayer game whose config.json is written before
 * the game boots. The config sets the HUD font, fixed key codes, and the Replay colour. Shape
 * colours are read by rendering one HUD frame into a fresh render state and collecting each
 * shape's RGB. The time and weather check runs through Game.withMixins in a directory of its own,
 * because it needs the client-level mixins applied. The other tests share the player, the world
 * and the module state, so each one returns the state it changes, as Fullbright and Snaplook do.
 */
package com.welsaro.g;

import com.welsaro.client.v1_21.mixin.Hooks;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.CameraType;
import net.minecraft.client.ClientClockManager.ClientClockInstance;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The visual modules in a singleplayer world, set up in config.json (the HUD in the game's font),
 * with the player at the origin looking along +Z.
 */
class VisualModulesTest {
    private static final int SNAPLOOK = 71, RECORD = 75, PLAY = 74; // G, K, J

    @TempDir
    static Path gameDir;

    private static Main game;
    private static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        // The config must exist before Game.offline boots, since the modules read it at start.
        // 0xFF123456 is a negative int, so the JSON gets -15584170. hudShapeColours still finds it
        // as 0x123456 once the alpha is masked off.
        Game.config(gameDir, "\"HUD Style\":{\"settings\":{\"Font\":\"Minecraft\"}},"
                + "\"Snaplook\":{\"enabled\":true,\"settings\":{\"Key\":" + SNAPLOOK + "}},"
                + "\"Item Glow\":{\"enabled\":true},\"Custom Particles\":{\"enabled\":true},\"Projectile Trail\":{\"enabled\":true},"
                + "\"Replay\":{\"enabled\":true,\"settings\":{\"Record Key\":" + RECORD + ",\"Play Key\":" + PLAY
                + ",\"Loop\":true,\"Colour\":" + 0xFF123456 + "}}");
        game = Game.offline(gameDir, "Tester");
        mc = game.minecraft();
        game.run("join singleplayer world");
    }

    /** The colours (RGB) of the shapes a HUD frame draws, after the `hud` frame has set the world camera. */
    private static Set<Integer> hudShapeColours() {
        // The hud command renders a real frame first, so the world camera is in place before the
        // modules project world positions onto the screen.
        game.run("hud");
        GuiRenderState frame = new GuiRenderState();
        // Draws every registered HUD element into the new frame at the window's GUI-scaled size.
        // The lambda always returns 1.0F.
        HudElementRegistry.extractAll(new GuiGraphicsExtractor(frame, mc.getWindow().getGuiScaledWidth(),
                mc.getWindow().getGuiScaledHeight()), ignoreFreeze -> 1.0F);
        Set<Integer> colours = new HashSet<>();
        frame.forEachElement(element -> {
            // Only shape elements are read. Masking with 0xFFFFFF drops alpha, so 0xFFF6C445 and
            // 0x80F6C445 both count as 0xF6C445.
            if (element instanceof ShapeRenderState shape) for (int colour : shape.colors()) colours.add(colour & 0xFFFFFF);
        });
        return colours;
    }

    @Test
    void fullbrightRaisesTheGammaAndGivesItBack() {
        // The earlier gamma is saved so the last assertion can show that the module restores that
        // exact value and not some default.
        double before = mc.options.gamma().get();
        Fullbright fullbright = Client.INSTANCE.getModuleManager().get(Fullbright.class);
        fullbright.setEnabled(true);
        assertEquals(16.0, mc.options.gamma().get());
        fullbright.setEnabled(false);
        assertEquals(before, mc.options.gamma().get());
    }

    @Test
    void timeAndWeatherChangersSetTheClientLevelsSky() throws Exception {
        // Runs Sky.main in a game with the mixins applied, passing a subfolder of the temp
        // directory as its game directory.
        Game.withMixins(Sky.class, gameDir.resolve("with-mixins").toString());
    }

    /** In the game with the mixins applied: the client level's clock (ClientLevelMixin, LevelMixin) and weather (WeatherMixin). */
    public static final class Sky {
        public static void main(String[] args) throws Exception {
            // args[0] is the directory given by Game.withMixins. This game boots with its own
            // config and does not share the outer test's config or state.
            Path dir = Path.of(args[0]);
            Game.config(dir, "\"Time Changer\":{\"enabled\":true},\"Weather Changer\":{\"enabled\":true,\"settings\":{\"Weather\":\"Storm\"}}");
            Game.offline(dir, "Tester").run("join singleplayer world");
            ClientLevel level = Minecraft.getInstance().level;
            ClientClockInstance daylight = level.clockManager().defaultClock();
            ClientClockInstance other = new ClientClockInstance();
            // Ticks both clocks past one whole day. The plain ClientClockInstance is the control:
            // it is not the level's default clock.
            for (int i = 0; i < 24005; i++) {
                daylight.tick();
                other.tick();
            }
            // The default "Day" mode keeps the day and sets tick 1000; a clock not flagged keeps its time.
            assertEquals(25000L, daylight.totalTicks());
            assertEquals(24005L, other.totalTicks());
            // A storm in the client's level; another level keeps its clear sky.
            assertEquals(1.0F, level.getRainLevel(1.0F));
            assertEquals(1.0F, level.getThunderLevel(1.0F));
            // A new anonymous Level is not the client level, so the storm override does not reach
            // it and its rain stays 0.
            assertEquals(0.0F, new Level() { }.getRainLevel(1.0F));
        }
    }

    @Test
    void snaplookShowsYouFromTheFrontWhileTheKeyIsHeld() {
        // Action 1 is a press and 0 a release. The camera is checked after a tick, because the
        // module acts on tick.
        Hooks.key(SNAPLOOK, 1);
        game.run("tick");
        assertEquals(CameraType.THIRD_PERSON_FRONT, mc.options.getCameraType());
        Hooks.key(SNAPLOOK, 0);
        game.run("tick");
        // Releasing the key must bring the camera back to first person, so later tests start from
        // the usual view.
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
    }

    @Test
    void itemsProjectilesAndParticlesAreMarkedInTheWorld() {
        ItemEntity item = new ItemEntity();
        // The player looks along +Z from the origin, so (1, 0, 5) is just ahead and on screen.
        item.setPos(1, 0, 5);
        mc.level.addEntity(item);
        // Item Glow and Custom Particles in their default colours
        assertTrue(hudShapeColours().containsAll(Set.of(0xF6C445, 0x7C5CFF)));
        Projectile arrow = new Projectile() { };
        arrow.setPos(-1, 2, 6);
        mc.level.addEntity(arrow);
        // This frame records the arrow at its first position. Moving it afterwards gives the trail
        // a segment to draw in the next frame.
        hudShapeColours();
        arrow.setPos(0, 2, 8);
        assertTrue(hudShapeColours().contains(0x4DD0E1)); // the arrow's trail
    }

    @Test
    void replayRecordsAPathAndPlaysItBack() {
        // The first tap of the Record key starts recording.
        Hooks.tap(RECORD);
        // Six ticks from z 5 down to 0 give the recording a path to play back.
        for (int z = 5; z >= 0; z--) { // walking back to the origin
            mc.player.setPos(0, 0, z);
            game.run("tick");
        }
        // Six ticks at 20 per second is 0.3 s, which the HUD shows as 0:00.
        assertTrue(game.run("hud").contains("\"REC 0:00\""));
        // The second tap stops recording. The Play key then starts playback, which Loop repeats.
        Hooks.tap(RECORD);
        Hooks.tap(PLAY);
        assertTrue(game.run("hud").contains("\"REPLAY\""));
        // The playback path is drawn in the configured Colour, 0xFF123456 less its alpha.
        assertTrue(hudShapeColours().contains(0x123456));
    }
}
