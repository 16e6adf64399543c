// Stand-in for Fabric Loader's client entrypoint type; no reachable registry serves the loader.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
