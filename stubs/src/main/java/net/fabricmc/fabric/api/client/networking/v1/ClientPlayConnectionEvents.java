package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/**
 * Stand-in for Fabric API's ClientPlayConnectionEvents: only joining a world. The packet listener
 * and sender are not modelled, so the launcher hands on null for both.
 */
public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, client) -> {
        for (Join listener : listeners) {
            listener.onPlayReady(handler, sender, client);
        }
    });

    public interface Join {
        void onPlayReady(Object handler, Object sender, Minecraft client);
    }
}
