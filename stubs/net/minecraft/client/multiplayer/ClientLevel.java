// Stand-in for Minecraft (not the real game): the client's level as lists of entities (no simulation).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.ClientClockManager;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public static final Component DEFAULT_QUIT_MESSAGE = Component.translatable("multiplayer.status.quitting");

    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final ClientClockManager clockManager = new ClientClockManager();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    /** Host side: puts an entity in the level; players also join players(). */
    public void addEntity(Entity entity) {
        entities.add(entity);
        if (entity instanceof AbstractClientPlayer player) players.add(player);
    }

    public ClientClockManager clockManager() {
        return clockManager;
    }

    public List<AbstractClientPlayer> players() {
        return players;
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }
}
