// Stand-in for Minecraft (not the real game): picks the renderer for an entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {
    private final EntityRenderer<Entity, EntityRenderState> renderer = new StateRenderer();

    /** There is no culling here: every entity is drawn. */
    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ,
                                                   float partialTick) {
        return true;
    }

    /** One renderer for all entities; its state type follows the entity's kind. */
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return renderer;
    }

    private static final class StateRenderer extends EntityRenderer<Entity, EntityRenderState> {
        @Override
        public EntityRenderState createRenderState() {
            return new EntityRenderState();
        }

        @Override
        public EntityRenderState createRenderState(Entity entity, float partialTick) {
            EntityRenderState state = entity instanceof Avatar ? new AvatarRenderState()
                    : entity instanceof LivingEntity ? new LivingEntityRenderState() : createRenderState();
            extractRenderState(entity, state, partialTick);
            return state;
        }

        @Override
        public void extractRenderState(Entity entity, EntityRenderState state, float partialTick) {
            if (state instanceof LivingEntityRenderState living) {
                // partialTick is ignored, so the rotations are the entity's current values with no
                // interpolation between ticks, unlike the game's renderers.
                living.bodyRot = entity.getYRot();
                living.xRot = entity.getXRot();
            }
            if (state instanceof AvatarRenderState avatar) {
                avatar.isInvisible = entity.isInvisible();
                avatar.nameTag = entity.getName();
            }
        }
    }
}
