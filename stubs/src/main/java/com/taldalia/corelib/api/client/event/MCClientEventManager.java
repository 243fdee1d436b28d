package com.taldalia.corelib.api.client.event;

import com.taldalia.corelib.api.location.MCLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the corelib's MCClientEventManager, written from the mod's calls: only the
 * wand used on a block.
 */
public class MCClientEventManager {

    public interface WandInteractCallback {
        boolean onWandInteract(MCLocation block, boolean isShiftClick);
    }

    private static final List<WandInteractCallback> wandCallbacks = new ArrayList<>();

    public static void registerWandInteractCallback(WandInteractCallback callback) {
        wandCallbacks.add(callback);
    }

    /**
     * Calls the callbacks in order until one returns true, and tells whether one did.
     */
    public static boolean fireWandInteract(MCLocation block, boolean isShiftClick) {
        for (WandInteractCallback callback : wandCallbacks) {
            if (callback.onWandInteract(block, isShiftClick)) return true;
        }
        return false;
    }
}
