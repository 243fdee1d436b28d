package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Plain stand-in for the Minecraft client: only the joined level, null until a world is joined.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
