package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's client entrypoint type. The launcher creates each class named
 * under entrypoints.client in fabric.mod.json and calls onInitializeClient().
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
