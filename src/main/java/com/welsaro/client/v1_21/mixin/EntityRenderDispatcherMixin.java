/*
 * Lets the Performance module stop entities from rendering, by returning false at the head of
 * shouldRender. It passes whether the entity is a player and its squared distance to the camera.
 * require = 0 lets the mixin load even if the target method is not found. When the module allows
 * rendering, vanilla's own checks run as usual.
 */
package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.Performance;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {

    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true, require = 0)
    private <E extends Entity> void welsaro$renderDistance(E entity, Frustum frustum, double camX, double camY, double camZ, float partialTick, CallbackInfoReturnable<Boolean> ci) {
        Minecraft client = Minecraft.getInstance();
        // The local player, the camera entity and anything the player rides are never culled.
        // Because && binds tighter than ||, the null check guards only the hasPassenger call.
        boolean local = entity == client.player || entity == client.getCameraEntity()
            || client.player != null && entity.hasPassenger(client.player);
        if (local) {
            return;
        }
        // The distance is squared, so an entity 10 blocks away passes 100.
        if (!Performance.shouldRender(entity instanceof Player, entity.distanceToSqr(camX, camY, camZ))) {
            ci.setReturnValue(false);
        }
    }
}
