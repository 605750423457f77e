/*
 * Stores the registered cosmetics by id in insertion order and hides any disabled id from every
 * lookup. setCapes and setModels each replace one kind of cosmetic. Where the new entry has the
 * same source as the old instance, the old instance is kept. Because the replaced kind is removed
 * first, re-registered entries move to the end of iteration order.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CosmeticRegistry
{
    private final Map<String, Cosmetic> cosmetics = new LinkedHashMap<>();

    /**
     * Empty until a catalog sets it; the set is used directly rather than copied.
     */
    private Set<String> disabled = Collections.emptySet();

    public void register(Cosmetic cosmetic)
    {
        // A second cosmetic with the same id overwrites the first.
        this.cosmetics.put(cosmetic.getId(), cosmetic);
    }

    // keeps an existing cape across catalog swaps when its source is unchanged
    public void setCapes(List<Cape> capes)
    {
        // A snapshot taken before removal, so the previous capes can still be found by id.
        Map<String, Cosmetic> old = new LinkedHashMap<>(this.cosmetics);

        this.cosmetics.values().removeIf(c -> c.getType() == CosmeticType.CAPE);

        for (Cape cape : capes)
        {
            // a reused cape retries a failed load
            Cosmetic cached = old.get(cape.getId());

            if (cached instanceof Cape && ((Cape) cached).sameSource(cape))
            {
                ((Cape) cached).retryIfFailed();

                register(cached);
            }
            else
            {
                register(cape);
            }
        }
    }

    public void setModels(List<ModelCosmetic> models)
    {
        Map<String, Cosmetic> old = new LinkedHashMap<>(this.cosmetics);

        this.cosmetics.values().removeIf(c -> c instanceof ModelCosmetic);

        for (ModelCosmetic model : models)
        {
            // Removing matched entries from the snapshot leaves only the models that are
            // candidates for disposal.
            Cosmetic cached = old.remove(model.getId());

            if (cached instanceof ModelCosmetic && ((ModelCosmetic) cached).sameSource(model))
            {
                ((ModelCosmetic) cached).retryIfFailed();

                register(cached);
            }
            else
            {
                register(model);
            }
        }

        // models that are no longer registered are disposed
        for (Cosmetic replaced : old.values())
        {
            // Checks again that the instance is gone, so a model still registered is never
            // disposed.
            if (replaced instanceof ModelCosmetic && !this.cosmetics.containsValue(replaced))
                ((ModelCosmetic) replaced).dispose();
        }
    }

    public void setDisabled(Set<String> disabled)
    {
        this.disabled = disabled;
    }

    public Cosmetic get(String id)
    {
        // A null id and a disabled id both give null, the same as an unknown id.
        return id == null || disabled.contains(id) ? null : this.cosmetics.get(id);
    }

    public Collection<Cosmetic> getAll()
    {
        List<Cosmetic> all = new ArrayList<>();

        for (Cosmetic cosmetic : this.cosmetics.values())
        {
            if (!disabled.contains(cosmetic.getId()))
                all.add(cosmetic);
        }

        return all;
    }

    public List<Cosmetic> getByType(CosmeticType type)
    {
        List<Cosmetic> list = new ArrayList<>();

        for (Cosmetic cosmetic : this.cosmetics.values())
        {
            if (cosmetic.getType() == type && !disabled.contains(cosmetic.getId()))
                list.add(cosmetic);
        }

        return list;
    }
}
