/*
 * Connects the client to Fabric's lifecycle, tick, HUD, screen and render-layer hooks, and passes
 * each one on to the shared Client singleton as a posted event or a drawing call. At mod load,
 * init receives a MinecraftPlatform that the HUD and button lambdas also capture. Once the game
 * has started, start, flushEarlyTasks and a title update run in that order, and shutdown runs
 * while the client stops. Each tick can post a level-change event and then posts an EmptyEvent.
 * Each visible HUD frame posts a Render2DEvent between begin and end on the platform's GUI canvas.
 */
package com.welsaro.client.v1_21;

import com.welsaro.g.EmptyEvent;
import com.welsaro.g.Render2DEvent;
import com.welsaro.g.WorldStateEvent;
import com.welsaro.g.Client;
import com.welsaro.g.DiscoveryScreen;
import com.welsaro.g.FrameProfiler;
import com.welsaro.g.ChatListener;
import com.welsaro.g.MinecraftPlatform;
import com.welsaro.g.CosmeticsLayer;
import com.welsaro.g.GuiCanvas;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Fabric entrypoint. */
public class WelsaroFabric implements ClientModInitializer {

    /**
     * The level seen at the end of the previous tick, starting as null. Only the tick lambda reads
     * or writes it.
     */
    private ClientLevel lastLevel;

    @Override
    public void onInitializeClient() {
        MinecraftPlatform platform = new MinecraftPlatform();
        // init runs before any listener is registered, so the platform is in place before start
        // can run.
        Client.INSTANCE.init(platform);

        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            Client.INSTANCE.start();
            // start runs before the platform's early tasks are flushed, and the window title is
            // refreshed only after both.
            platform.flushEarlyTasks();
            client.updateTitle();
        });

        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> Client.INSTANCE.shutdown());

        ChatListener.register();

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // A reference comparison posts WorldStateEvent once per level change, with false when the
            // level becomes null. Staying null before the first join posts nothing.
            if (mc.level != lastLevel) {
                lastLevel = mc.level;
                Client.post(new WorldStateEvent(mc.level != null));
            }
            // Posted on every tick, after any WorldStateEvent from the same tick.
            Client.post(new EmptyEvent());
        });

        // HUD
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("welsaro", "hud"), (graphics, deltaTracker) -> {
            // While the HUD is hidden nothing is posted, so Render2DEvent listeners skip that
            // frame entirely.
            if (Minecraft.getInstance().gui.hud.isHidden()) {
                return;
            }

            GuiCanvas renderer2d = platform.modernRenderer();

            renderer2d.begin(graphics);
            // The finally block keeps begin and end paired even if a listener throws during the
            // post.
            try {
                // Only the event post is timed, so the canvas begin and end fall outside the HUD
                // section.
                long profileStart = FrameProfiler.start();

                Client.post(new Render2DEvent(
                    graphics.guiWidth(),
                    graphics.guiHeight(),
                    deltaTracker.getGameTimeDeltaPartialTick(false)
                ));

                FrameProfiler.end(FrameProfiler.Section.HUD, profileStart);
            } finally {
                renderer2d.end();
            }
        });

        // Discover button on multiplayer screen
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (screen instanceof JoinMultiplayerScreen) {
                // The button is 80 by 20 and sits 6 pixels from the top and right edges. With w =
                // 427, x = 341 and its right edge lands at 421.
                Button button = Button.builder(Component.literal("Discover"), b -> platform.openScreen(new DiscoveryScreen()))
                    .bounds(w - 86, 6, 80, 20)
                    .build();
                Screens.getWidgets(screen).add(button);
            }
        });

        LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, renderer, helper, reg) -> {
            // Only avatar renderers get the CosmeticsLayer.
            if (renderer instanceof AvatarRenderer avatarRenderer) {
                helper.register(new CosmeticsLayer(avatarRenderer));
            }
        });
    }
}
