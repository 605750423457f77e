/*
 * Holds one player's loadout, with at most one cosmetic per type. setFromIds rebuilds it from ids:
 * unknown or disabled ids are skipped, and a later id replaces an earlier one of the same type.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class PlayerCosmetics
{
    private final Map<CosmeticType, Cosmetic> equipped = new EnumMap<>(CosmeticType.class);

    public Cosmetic get(CosmeticType type)
    {
        return this.equipped.get(type);
    }

    public void equip(Cosmetic cosmetic)
    {
        this.equipped.put(cosmetic.getType(), cosmetic);
    }

    public void unequip(CosmeticType type)
    {
        this.equipped.remove(type);
    }

    public boolean isEquipped(Cosmetic cosmetic)
    {
        // Compares by instance, so an equal cosmetic from a different object counts as not
        // equipped.
        return this.equipped.get(cosmetic.getType()) == cosmetic;
    }

    public Collection<Cosmetic> getAll()
    {
        // A live view of the map; it changes with later equips.
        return this.equipped.values();
    }

    public void setFromIds(Collection<String> ids, CosmeticRegistry registry)
    {
        this.equipped.clear();

        for (String id : ids)
        {
            Cosmetic cosmetic = registry.get(id);

            if (cosmetic != null)
                equip(cosmetic);
        }
    }

    public List<String> getIds()
    {
        List<String> ids = new ArrayList<>();

        for (Cosmetic cosmetic : this.equipped.values())
            ids.add(cosmetic.getId());

        return ids;
    }
}
