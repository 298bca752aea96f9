// Stand-in for Fabric Loader's ModInitializer (not the real loader): the "main" entrypoint type.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
