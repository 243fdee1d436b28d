package com.taldalia.corelib.api.location;

/**
 * Replacement for the corelib's MCLocation, written from the mod's calls: a world name, a
 * position and a facing.
 */
public class MCLocation {
    private final String worldName;
    private final double x, y, z;
    private final float yaw, pitch;

    public MCLocation(String worldName, double x, double y, double z, float yaw, float pitch) {
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public String getWorldName() {
        return worldName;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }
}
