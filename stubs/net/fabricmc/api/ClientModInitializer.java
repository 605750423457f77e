// Stand-in for Fabric Loader (not the real library): the client entrypoint interface.
package net.fabricmc.api;

/** A mod's client entrypoint, called once while the client starts. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
