// Stand-in for Minecraft (not the real game): a player entity as plain state.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class Player extends Avatar {
    public AbstractContainerMenu containerMenu = new AbstractContainerMenu();

    private final FoodData foodData = new FoodData();
    private final GameProfile gameProfile;

    protected Player() {
        this.gameProfile = new GameProfile(getUUID(), "Player");
    }

    /** The UUID and name come from the profile. */
    protected Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
    }

    public FoodData getFoodData() {
        return foodData;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    @Override
    public float getEyeHeight() {
        // Fixed here; Minecraft's player eye height depends on pose, lower when crouching.
        return 1.62f;
    }
}
