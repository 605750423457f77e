/*
 * Keeps the emote catalogue, the account's owned ids and an eight-slot wheel, and tracks which
 * emote each player is playing. play or playLocal starts playback, EmotePlayback advances it by
 * wall-clock time, and applyEmote poses a model, storing the angles of any bend joints the emote
 * drove for getBend. onTick drops finished emotes and players who left, and stops the local emote
 * on movement; onWorldChange clears all playback. Disabled ids are hidden from get, getEmotes and
 * getOwnedEmotes.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class EmoteManager {
    private final Map<String, Emote> emotes = new LinkedHashMap<>();
    private Set<String> disabled = Collections.emptySet();
    private final Map<UUID, EmotePlayback> active = new ConcurrentHashMap<>();
    public static final int WHEEL_SLOTS = 8;
    private Set<String> owned = Collections.emptySet();
    /**
     * Emote ids per wheel slot, with null for an empty slot.
     */
    private final String[] wheel = new String[WHEEL_SLOTS];
    /**
     * Per player, four entries in the order right arm, left arm, right leg and left leg bend; an
     * entry is null when the emote did not drive that joint.
     */
    private final Map<UUID, float[][]> bends = new ConcurrentHashMap<>();
    /**
     * The perspective in use before playLocal switched the camera; -1 means there is nothing to
     * restore.
     */
    private int previousPerspective = -1;
    private int ticks;

    public void setEmotes(List<Emote> sent) {
        // The map is rebuilt in the order sent, so emotes missing from the list are dropped and,
        // for a duplicate id, the later entry wins.
        Map<String, Emote> rebuilt = new LinkedHashMap<>();
        for (Emote emote : sent) {
            Emote current = this.emotes.get(emote.getId());
            if (current instanceof AnimationEmote && emote instanceof AnimationEmote
                    && ((AnimationEmote) current).sameSource((AnimationEmote) emote)) {
                emote = current; // unchanged animation: keep the existing instance
            }
            rebuilt.put(emote.getId(), emote);
        }
        this.emotes.clear();
        this.emotes.putAll(rebuilt);
    }

    public void setOwned(Collection<String> ownedIds, List<String> slots) {
        // ownedIds is copied into a new set. Slots past eight are ignored, and a missing or null
        // slots list leaves the remaining slots empty.
        this.owned = new HashSet<>(ownedIds);
        for (int i = 0; i < WHEEL_SLOTS; i++) {
            this.wheel[i] = slots != null && i < slots.size() ? slots.get(i) : null;
        }
    }

    public boolean isOwned(Emote emote) {
        return emote != null && this.owned.contains(emote.getId());
    }

    /** The enabled emotes this account owns. */
    public List<Emote> getOwnedEmotes() {
        List<Emote> list = new ArrayList<>();
        for (Emote emote : this.getEmotes()) {
            if (this.owned.contains(emote.getId())) {
                list.add(emote);
            }
        }
        return list;
    }

    public Emote getSlot(int index) {
        String id = index >= 0 && index < WHEEL_SLOTS ? this.wheel[index] : null;
        Emote emote = this.get(id);
        // A slot whose emote is unknown, disabled or not owned reads as empty.
        return emote != null && this.owned.contains(id) ? emote : null;
    }

    public int slotOf(Emote emote) {
        for (int i = 0; i < WHEEL_SLOTS; i++) {
            if (emote != null && emote.getId().equals(this.wheel[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Moves the emote into the slot, clearing any other slot that held it, and sends the wheel. */
    public void setSlot(int index, Emote emote) {
        if (index < 0 || index >= WHEEL_SLOTS) {
            return;
        }
        for (int i = 0; i < WHEEL_SLOTS; i++) {
            // Clearing first keeps each emote in at most one slot; passing null just empties the
            // chosen slot.
            if (emote != null && emote.getId().equals(this.wheel[i])) {
                this.wheel[i] = null;
            }
        }
        this.wheel[index] = emote == null ? null : emote.getId();

        JsonArray slots = new JsonArray();
        for (String id : this.wheel) {
            // The whole wheel is sent each time, with empty slots as JSON null.
            slots.add(id == null ? JsonNull.INSTANCE : new JsonPrimitive(id));
        }
        JsonObject data = new JsonObject();
        data.add("slots", slots);
        Client.INSTANCE.getSocketManager().send("emote_wheel", data);
    }

    /**
     * Plays the emote on the local player when in a world and, while signed
     * in, only if it is owned; may switch to third person.
     */
    public void playLocal(Emote emote) {
        UUID self = PlayerIds.self();
        boolean signedIn = Client.INSTANCE.getSocketManager().isAuthenticated();
        // While signed out, ownership is not checked.
        if (self == null || !game().inWorld() || this.disabled.contains(emote.getId()) || (signedIn && !this.isOwned(emote))) {
            return;
        }
        this.play(self, emote);
        Client.INSTANCE.getSocketManager().send(new EmotePacket(emote.getId()));

        Cosmetics module = Client.INSTANCE.getModuleManager().get(Cosmetics.class);
        // The -1 check keeps the first saved perspective when one emote replaces another.
        if (module != null && module.emoteThirdPerson() && this.previousPerspective == -1) {
            this.previousPerspective = game().perspective();
            game().setPerspective(2);
        }
    }

    public void stopLocal() {
        UUID self = PlayerIds.self();
        // The stop packet goes out only if the local player was actually playing, but the
        // perspective is restored in both cases.
        if (self != null && this.active.remove(self) != null) {
            Client.INSTANCE.getSocketManager().send(new EmotePacket(null));
        }
        this.restorePerspective();
    }

    public void play(UUID player, Emote emote) {
        this.active.put(player, new EmotePlayback(emote));
    }

    public void stop(UUID player) {
        this.active.remove(player);
    }

    public boolean isEmoting(UUID player) {
        EmotePlayback playback = this.active.get(player);
        return playback != null && !playback.isFinished();
    }

    public boolean applyEmote(UUID player, BodyPose model) {
        // Only the four bend joints are captured, after animate has set their used flags. For
        // example, an emote driving just the left leg bend stores captured[3] and leaves entries 0
        // to 2 null.
        boolean posed = this.pose(player, model);
        float[][] captured = null;
        if (posed) {
            BodyPose.Part[] joints = {model.rightArmBend, model.leftArmBend, model.rightLegBend, model.leftLegBend};
            for (int i = 0; i < joints.length; i++) {
                if (!joints[i].used) {
                    continue;
                }
                if (captured == null) {
                    captured = new float[4][];
                }
                captured[i] = new float[] { joints[i].x, joints[i].y, joints[i].z };
            }
        }

        if (captured != null) {
            this.bends.put(player, captured);
        } else if (player != null && !this.bends.isEmpty()) {
            this.bends.remove(player);
        }
        return posed;
    }

    /** Joint bends for the renderers: slot 0 right arm, 1 left arm, 2 right leg, 3 left leg. */
    public boolean hasBends(UUID player) {
        return player != null && this.bends.containsKey(player);
    }

    public float[] getBend(UUID player, int limb) {
        float[][] joints = player == null ? null : this.bends.get(player);
        // limb indexes the four joint slots listed above hasBends.
        return joints == null ? null : joints[limb];
    }

    private boolean pose(UUID player, BodyPose model) {
        // Cheap exits come first: with no active emotes, or with emotes hidden by the Cosmetics
        // module, nothing is posed.
        if (player == null || this.active.isEmpty()) {
            return false;
        }
        Cosmetics module = Client.INSTANCE.getModuleManager().get(Cosmetics.class);
        if (module == null || !module.isEnabled() || !module.showEmotes()) {
            return false;
        }

        EmotePlayback playback = this.active.get(player);
        // A finished playback that onTick has not yet removed is not posed.
        if (playback == null || playback.isFinished()) {
            return false;
        }

        playback.getEmote().animate(model, playback.getTime());
        return true;
    }

    @Subscribe
    public void onTick(EmptyEvent tick) {
        // Finished non-looping playbacks are removed on each tick, while looping ones stay until
        // stopped.
        Iterator<EmotePlayback> iterator = this.active.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isFinished()) {
                iterator.remove();
            }
        }

        UUID self = PlayerIds.self();
        if (++this.ticks % 20 == 0 && !this.active.isEmpty()) {
            // Once a second, drop emotes of players no longer in the world.
            List<UUID> players = game().worldPlayers();
            // The local player is kept even when the world list lacks it.
            this.active.keySet().removeIf(player -> !player.equals(self) && !players.contains(player));
        }
        LocalPlayer player = game().player();
        if (self == null || player == null) {
            return;
        }

        // Any movement input cancels the local emote. When none is playing, the saved perspective
        // is restored, which covers an emote that ended on its own.
        if (this.active.containsKey(self)) {
            if (player.hasMovementInput()) {
                this.stopLocal();
            }
        } else {
            this.restorePerspective();
        }
    }

    @Subscribe
    public void onWorldChange(WorldStateEvent event) {
        // Bends are cleared too, so no joint angles from the previous world remain.
        this.active.clear();
        this.bends.clear();
        this.restorePerspective();
    }

    private void restorePerspective() {
        if (this.previousPerspective != -1) {
            game().setPerspective(this.previousPerspective);
            this.previousPerspective = -1;
        }
    }

    private static Platform game() {
        return Client.platform();
    }

    public void setDisabled(Set<String> disabled) {
        this.disabled = disabled;
    }

    public Emote get(String id) {
        return id != null && !this.disabled.contains(id) ? this.emotes.get(id) : null;
    }

    public List<Emote> getEmotes() {
        List<Emote> list = new ArrayList<>();
        for (Emote emote : this.emotes.values()) {
            if (!this.disabled.contains(emote.getId())) {
                list.add(emote);
            }
        }
        return list;
    }
}
