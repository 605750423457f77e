// Stand-in for Fabric Loader (not the real library): a mod's metadata.
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
    String getId();
}
