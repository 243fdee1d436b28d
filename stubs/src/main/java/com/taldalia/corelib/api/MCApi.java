package com.taldalia.corelib.api;

import com.taldalia.corelib.api.location.MCLocation;

/**
 * Replacement for the corelib's MCApi, written from the mod's calls: only making locations.
 */
public class MCApi {

    public static MCLocation createLocation(String world, double x, double y, double z, float yaw, float pitch) {
        return new MCLocation(world, x, y, z, yaw, pitch);
    }
}
