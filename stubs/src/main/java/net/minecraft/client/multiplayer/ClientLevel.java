package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for a joined world: flat ground whose highest block is at Y 64, except where a
 * block was placed higher.
 */
public class ClientLevel {
    private static final int GROUND_Y = 64;
    private final String name;
    private final Map<String, Integer> highest = new HashMap<>();

    public ClientLevel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setBlock(int x, int y, int z) {
        highest.merge(x + "," + z, y, Math::max);
    }

    public int getHighestBlockY(int x, int z) {
        return Math.max(GROUND_Y, highest.getOrDefault(x + "," + z, GROUND_Y));
    }
}
