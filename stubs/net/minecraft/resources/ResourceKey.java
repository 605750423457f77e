// Stand-in for Minecraft (not the real game): a typed key, an id within a registry.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final Identifier registry;
    private final Identifier identifier;

    private ResourceKey(Identifier registry, Identifier identifier) {
        this.registry = registry;
        this.identifier = identifier;
    }

    /**
     * Takes the registry's id directly; Minecraft's create takes the registry's own ResourceKey
     * and interns the result.
     */
    public static <T> ResourceKey<T> create(Identifier registry, Identifier identifier) {
        return new ResourceKey<>(registry, identifier);
    }

    public Identifier identifier() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> other && registry.equals(other.registry) && identifier.equals(other.identifier);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + identifier.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + identifier + "]";
    }
}
