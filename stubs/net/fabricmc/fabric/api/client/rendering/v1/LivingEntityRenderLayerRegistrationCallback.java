// Stand-in for Fabric API (not the real library): lets mods add layers to living-entity renderers.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EntityType;

/** Fired once per living-entity renderer when the renderers are built. */
@FunctionalInterface
public interface LivingEntityRenderLayerRegistrationCallback {
    Event<LivingEntityRenderLayerRegistrationCallback> EVENT = EventFactory.createArrayBacked(
            LivingEntityRenderLayerRegistrationCallback.class,
            callbacks -> (entityType, entityRenderer, helper, context) -> {
                for (LivingEntityRenderLayerRegistrationCallback callback : callbacks) {
                    callback.registerRenderers(entityType, entityRenderer, helper, context);
                }
            });

    void registerRenderers(EntityType<?> entityType, LivingEntityRenderer<?, ?, ?> entityRenderer,
            RegistrationHelper helper, EntityRendererProvider.Context context);

    /** Adds a layer to the renderer the event was fired for. */
    @FunctionalInterface
    interface RegistrationHelper {
        void register(RenderLayer<?, ?> layer);
    }
}
