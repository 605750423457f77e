/*
 * Keeps the cosmetic catalog, each player's equipped loadout and the local user's owned ids, and
 * drives how they change. The constructor applies the catalog cached on disk, and later
 * applyCatalog calls replace it. Each catalog swap updates the registry and emote lists, then
 * re-resolves every stored loadout against the new registry. Loadouts for other players are
 * fetched over the socket in batches from onTick, tracked in the requested set. Changing world
 * clears every loadout except the local player's and resets those requests.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CosmeticManager
{
    /**
     * Ticks between loadout requests, counted only while in a world.
     */
    private static final int REQUEST_INTERVAL = 40;
    /**
     * Most player ids sent in one request packet.
     */
    private static final int REQUEST_BATCH = 100;

    private final CosmeticRegistry registry = new CosmeticRegistry();
    private final Map<UUID, PlayerCosmetics> players = new ConcurrentHashMap<>();
    private final Set<String> owned = ConcurrentHashMap.newKeySet();
    /**
     * Ids already asked for, so a player is requested at most once until this set is cleared.
     */
    private final Set<UUID> requested = new HashSet<>();
    private int ticks;
    /**
     * Loaded on first use, and only used when a catalog has no emote list of its own.
     */
    private BuiltinContent builtin;

    private BuiltinContent builtin()
    {
        if (builtin == null)
            builtin = BuiltinContent.load();

        return builtin;
    }

    public CosmeticManager()
    {
        loadCachedCatalog();
    }

    private File catalogFile()
    {
        return new File(Client.INSTANCE.getDirectory(), "cache/catalog.json");
    }

    // loads the catalog cached by applyCatalog, falling back to an empty one
    private void loadCachedCatalog()
    {
        File file = catalogFile();

        if (file.exists())
        {
            try
            {
                // Reads the whole cache file as UTF-8 before parsing.
                JsonElement root = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

                if (root.isJsonObject() && root.getAsJsonObject().has("cosmetics"))
                {
                    JsonObject catalog = root.getAsJsonObject();

                    // Emotes are passed as null when the cache lacks an array, which makes
                    // applyCatalog merge in the built-in cosmetics and emotes; save is false so
                    // loading never rewrites the file.
                    applyCatalog(
                            catalog.getAsJsonArray("cosmetics"),
                            catalog.has("emotes") && catalog.get("emotes").isJsonArray() ? catalog.getAsJsonArray("emotes") : null,
                            catalog.has("disabled") ? catalog.getAsJsonArray("disabled") : new JsonArray(),
                            false
                    );
                    // Skips the empty fallback below once the cached catalog is applied.
                    return;
                }
            }
            catch (Exception ex)
            {
                // corrupt cache is non-fatal
                Client.LOGGER.warn("Ignoring broken cosmetics cache", ex);
            }
        }

        // Reached when the file is missing, unreadable or has no cosmetics array; the null emote
        // list still brings in the built-in content.
        applyCatalog(new JsonArray(), null, new JsonArray(), false);
    }

    private Set<String> disabled = new HashSet<>();

    public Set<String> getDisabled()
    {
        return disabled;
    }

    private List<Emote> emotes = new ArrayList<>();

    public List<Emote> getEmotes()
    {
        return emotes;
    }

    public void applyCatalog(JsonArray cosmetics, JsonArray emotes, JsonArray disabled, boolean save)
    {
        // The disabled ids are shared as one set by the registry, this manager and the emote
        // manager.
        Set<String> off = new HashSet<>();

        for (JsonElement element : disabled)
            off.add(element.getAsString());

        registry.setDisabled(off);

        this.disabled = off;

        List<Cape> capes = new ArrayList<>();
        List<ModelCosmetic> models = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // without a catalog emote list, the built-in cosmetics are merged in
        // the first entry for an id wins
        List<JsonElement> all = new ArrayList<>();

        // Catalog entries go first, so they win over a built-in entry with the same id.
        for (JsonElement element : cosmetics)
            all.add(element);

        if (emotes == null)
        {
            for (JsonElement element : builtin().cosmetics())
                all.add(element);
        }

        for (JsonElement element : all)
        {
            if (!element.isJsonObject())
                continue;

            JsonObject json = element.getAsJsonObject();

            // Entries without an id or type are skipped, and seen.add returns false for an id
            // already taken.
            if (!json.has("id") || !json.has("type") || !seen.add(json.get("id").getAsString()))
                continue;

            String id = json.get("id").getAsString();
            String name = json.has("name") ? json.get("name").getAsString() : id;
            // An unknown type name gives null, which matches neither branch below, so the entry is
            // dropped.
            CosmeticType type = CosmeticType.fromString(json.get("type").getAsString());

            // only textured capes and model types with a model are kept, other entries are ignored
            if (type == CosmeticType.CAPE && json.has("texture"))
            {
                capes.add(new Cape(id, name, json.get("texture").getAsString(),
                        json.has("animation") && json.get("animation").isJsonObject() ? json.getAsJsonObject("animation") : null));
            }
            else if (type != null && type.isModel() && json.has("model"))
            {
                models.add(new ModelCosmetic(id, name, type, json.get("model").getAsString(),
                        json.has("config") && json.get("config").isJsonObject() ? json.getAsJsonObject("config") : new JsonObject()));
            }
        }

        // The registry keeps its existing instances for unchanged sources, so loaded textures and
        // models survive a swap.
        registry.setCapes(capes);
        registry.setModels(models);

        // catalog emotes replace the bundled ones when present
        List parsed = new ArrayList<>();

        // A null emote list uses the built-in emotes, and entries that are not objects or fail to
        // parse are dropped.
        for (JsonElement element : emotes == null ? builtin().emotes() : emotes)
        {
            AnimationEmote emote = element.isJsonObject() ? AnimationEmote.fromJson(element.getAsJsonObject()) : null;

            if (emote != null)
                parsed.add(emote);
        }

        this.emotes = parsed;

        EmoteManager emoteManager = Client.INSTANCE.getEmoteManager();

        // The emote manager may not exist yet during client start-up; it is only updated when
        // present.
        if (emoteManager != null)
        {
            emoteManager.setDisabled(off);
            emoteManager.setEmotes(parsed);
        }

        // Rebuilding from each loadout's own ids rebinds it to the new instances and drops ids now
        // removed or disabled.
        for (PlayerCosmetics loadout : players.values())
            loadout.setFromIds(loadout.getIds(), registry);

        if (save)
        {
            try
            {
                File file = catalogFile();

                // Creates the cache folder on first save.
                file.getParentFile().mkdirs();

                JsonObject catalog = new JsonObject();

                // The arrays are stored as received, and emotes is left out when null, so a later
                // load rebuilds the same catalog, built-in fallback included.
                catalog.add("cosmetics", cosmetics);

                if (emotes != null)
                    catalog.add("emotes", emotes);

                catalog.add("disabled", disabled);

                Files.write(file.toPath(), catalog.toString().getBytes(StandardCharsets.UTF_8));
            }
            catch (Exception ex)
            {
                Client.LOGGER.warn("Could not cache cosmetics catalog", ex);
            }
        }
    }

    public PlayerCosmetics get(UUID uuid)
    {
        return players.get(uuid);
    }

    public PlayerCosmetics getOrCreate(UUID uuid)
    {
        return players.computeIfAbsent(uuid, id -> new PlayerCosmetics());
    }

    /**
     * Returns null when rendering is off for this kind of player, or when the player has no
     * loadout.
     */
    public Cosmetic getEquipped(UUID uuid, boolean self, CosmeticType type)
    {
        if (!shouldRender(self))
            return null;

        PlayerCosmetics loadout = get(uuid);
        return loadout == null ? null : loadout.get(type);
    }

    public boolean shouldRender(boolean self)
    {
        // Returns false when the Cosmetics module is missing or disabled; otherwise showOwn or
        // showOthers decides.
        Cosmetics module = Client.INSTANCE.getModuleManager().get(Cosmetics.class);

        if (module == null || !module.isEnabled())
            return false;

        return self ? module.showOwn() : module.showOthers();
    }

    /** Whether the local user may wear this cosmetic. Unauthenticated, preview freely. */
    public boolean isOwned(Cosmetic cosmetic)
    {
        SocketManager socket = Client.INSTANCE.getSocketManager();
        return socket == null || !socket.isAuthenticated() || owned.contains(cosmetic.getId());
    }

    public PlayerCosmetics getSelf()
    {
        // Null when there is no local player id, in which case callers do nothing.
        UUID uuid = PlayerIds.self();
        return uuid == null ? null : getOrCreate(uuid);
    }

    public void toggle(Cosmetic cosmetic)
    {
        PlayerCosmetics loadout = getSelf();

        if (loadout == null || !isOwned(cosmetic))
            return;

        // Equipping replaces any cosmetic of the same type, because a loadout holds one per type.
        boolean equipped = !loadout.isEquipped(cosmetic);

        if (equipped)
            loadout.equip(cosmetic);
        else
            loadout.unequip(cosmetic.getType());

        // The server is told the new state, and the config is saved so the choice persists.
        Client.INSTANCE.getSocketManager().send(new EquipCosmeticPacket(cosmetic.getId(), equipped));
        Client.INSTANCE.getConfigManager().save();
    }

    public void setOwned(Collection<String> ids)
    {
        // Replaces the owned set rather than adding to it.
        this.owned.clear();
        this.owned.addAll(ids);

        // cosmetics no longer owned are unequipped locally
        PlayerCosmetics loadout = getSelf();

        if (loadout != null)
        {
            List<String> kept = new ArrayList<>();

            for (String id : loadout.getIds())
            {
                if (this.owned.contains(id))
                    kept.add(id);
            }

            // The loadout is only rebuilt when at least one id was dropped.
            if (kept.size() != loadout.getIds().size())
                loadout.setFromIds(kept, registry);
        }
    }

    public void setEquipped(UUID uuid, Collection<String> ids)
    {
        // An empty list removes the player's loadout entirely instead of storing an empty one.
        if (ids.isEmpty())
            players.remove(uuid);
        else
            getOrCreate(uuid).setFromIds(ids, registry);
    }

    public void invalidateRequests()
    {
        this.requested.clear();
    }

    @Subscribe
    public void onTick(EmptyEvent event)
    {
        // Outside a world the tick counter does not advance, so the 40-tick cycle only counts
        // in-world ticks.
        if (!Client.platform().inWorld() || ++ticks % REQUEST_INTERVAL != 0)
            return;

        SocketManager socket = Client.INSTANCE.getSocketManager();

        if (!socket.isAuthenticated())
            return;

        List<UUID> batch = new ArrayList<>();

        // Players not reached after the batch fills are not marked as requested, so they are
        // picked up at a later interval.
        for (UUID uuid : Client.platform().worldPlayers())
        {
            // already-requested players are not re-asked
            if (!requested.add(uuid))
                continue;

            batch.add(uuid);

            if (batch.size() >= REQUEST_BATCH)
                break;
        }

        if (!batch.isEmpty())
            socket.send(new RequestCosmeticsPacket(batch));
    }

    @Subscribe
    public void onWorldChange(WorldStateEvent event)
    {
        // only the local player's loadout survives a world change, requests are reset
        UUID self = PlayerIds.self();
        PlayerCosmetics mine = self == null ? null : players.get(self);

        players.clear();

        if (mine != null)
            players.put(self, mine);

        requested.clear();
    }

    public CosmeticRegistry getRegistry()
    {
        return registry;
    }
}
