// Stand-in for Minecraft (not the real game): turns an entity into a render state.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    public abstract S createRenderState();

    /** A fresh state filled from the entity. */
    public S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    /**
     * The body is empty here, while the game's base method fills the common fields of every state,
     * such as position and bounding box.
     */
    public void extractRenderState(T entity, S state, float partialTick) {
    }
}
