/*
 * Holds the client's path-editing state: a list of paths whose last entry, currentPath, receives
 * new points, plus the width, curve type, block id and replace mode. Wand clicks and setters
 * change that state and then call recalculatePath. recalculatePath clears every hologram, redraws
 * each path through PathCalculator and writes everything to pathgenerator.json in the config
 * directory. loadState, run from init, restores that file. The static block, newPath, clearPaths
 * and undo each leave paths non-empty with currentPath as its last element.
 */
package com.taldalia.pathgenerator;

import com.taldalia.corelib.api.MCApi;
import com.taldalia.corelib.api.client.MCClientApi;
import com.taldalia.corelib.api.client.event.MCClientEventManager;
import com.taldalia.corelib.api.location.MCLocation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class PathDesigner {

    public enum CurveType {
        LINEAR, BEZIER, CATMULL_ROM, B_SPLINE
    }

    /**
     * Every path here is redrawn together; earlier entries are finished paths and the last one is
     * currentPath.
     */
    private static final List<List<MCLocation>> paths = new ArrayList<>();
    private static List<MCLocation> currentPath = new ArrayList<>();
    private static int pathWidth = 3;
    private static CurveType curveType = CurveType.BEZIER;
    private static String blockId = "minecraft:white_stained_glass";
    private static boolean replaceMode = false;
    /**
     * Set on world join and read by the tick handler in PathGeneratorMod, which clears it and
     * redraws.
     */
    public static boolean needsRedraw = false;

    static {
        // Seeds paths with the empty current list, so clicks have somewhere to go even when no
        // save file exists.
        paths.add(currentPath);
    }

    /**
     * Loads saved state before registering the wand callback, so clicks extend the restored last
     * path. It draws nothing itself; drawing waits for needsRedraw. The callback returns true on
     * every branch, and a shift-click undoes instead of adding a point.
     */
    public static void init() {
        loadState();
        MCClientEventManager.registerWandInteractCallback((location, isShiftClick) -> {
            if (isShiftClick) {
                undo();
                return true;
            }
            
            // Prevent adding duplicate point if the block is exactly the same as the last one
            if (!currentPath.isEmpty()) {
                MCLocation last = currentPath.get(currentPath.size() - 1);
                // Compares exact double coordinates of the last point only, ignoring the world.
                // Clicking the same block twice is dropped, but returning to an earlier point is
                // accepted.
                if (last.getX() == location.getX() && last.getY() == location.getY() && last.getZ() == location.getZ()) {
                    return true;
                }
            }

            currentPath.add(location);
            MCClientApi.sendClientMessage("PathDesigner: Added point (" + currentPath.size() + ")");
            // Every accepted point triggers a full redraw of all paths and a save to disk.
            recalculatePath();
            return true;
        });
    }

    /**
     * The value becomes the disc diameter in generatePathHolograms; a width of 0 stamps only the
     * centre column.
     */
    public static void setWidth(int width) {
        pathWidth = width;
        recalculatePath();
    }

    public static void setCurveType(CurveType type) {
        curveType = type;
        recalculatePath();
    }

    public static void setBlockId(String id) {
        // Ids without a namespace get one prepended, so "stone" becomes "minecraft:stone", while
        // "mod:brick" is kept as given.
        if (!id.contains(":")) {
            id = "minecraft:" + id;
        }
        blockId = id;
        recalculatePath();
    }

    public static void setReplaceMode(boolean replace) {
        replaceMode = replace;
        recalculatePath();
    }

    /**
     * Runs only when the current path has points, so repeated calls do not stack empty paths. The
     * new empty path is skipped when drawing.
     */
    public static void newPath() {
        if (!currentPath.isEmpty()) {
            currentPath = new ArrayList<>();
            paths.add(currentPath);
            MCClientApi.sendClientMessage("PathDesigner: Started new path.");
            recalculatePath();
        }
    }

    /**
     * Resets to a single empty path but keeps width, curve, block and replace settings. It saves
     * directly instead of redrawing, since nothing is left to draw.
     */
    public static void clearPaths() {
        paths.clear();
        currentPath = new ArrayList<>();
        paths.add(currentPath);
        MCClientApi.clearHolograms();
        MCClientApi.sendClientMessage("PathDesigner: Cleared all paths.");
        saveState();
    }

    /**
     * When the current path is already empty, the empty path itself is dropped and the previous
     * one becomes current, without removing any of its points. For example, [[a,b],[]] becomes
     * [[a,b]], and the next undo removes b.
     */
    public static void undo() {
        if (!currentPath.isEmpty()) {
            currentPath.remove(currentPath.size() - 1);
            MCClientApi.sendClientMessage("PathDesigner: Undid last point.");
        } else if (paths.size() > 1) {
            paths.remove(paths.size() - 1);
            currentPath = paths.get(paths.size() - 1);
            MCClientApi.sendClientMessage("PathDesigner: Undid path, reverted to previous.");
        } else {
            MCClientApi.sendClientMessage("PathDesigner: Nothing to undo.");
        }
        recalculatePath();
    }

    /**
     * Every hologram is removed first, so the drawing always reflects exactly the current state.
     */
    public static void recalculatePath() {
        MCClientApi.clearHolograms();
        for (List<MCLocation> path : paths) {
            if (path.isEmpty()) continue;
            // A single clicked point is drawn as one hologram at its own location, with a fixed
            // "full" type and a different colour.
            if (path.size() < 2) {
                // Just draw points
                for (MCLocation p : path) {
                    MCClientApi.addHologram(p, blockId, "full", 0x88FF0000, replaceMode);
                }
                continue;
            }

            List<MCLocation> pointsToUse = path;
            // Three or more points are dispatched by curve type: 40 samples per curve segment for
            // the curves and 10 per line for LINEAR. For two points, only LINEAR interpolates;
            // other types pass the raw pair on, and densify then fills it as a straight line.
            if (path.size() >= 3) {
                switch (curveType) {
                    case BEZIER -> pointsToUse = PathCalculator.calculateBezierCurve(path, 40);
                    case CATMULL_ROM -> pointsToUse = PathCalculator.calculateCatmullRomSpline(path, 40);
                    case B_SPLINE -> pointsToUse = PathCalculator.calculateBSpline(path, 40);
                    default -> pointsToUse = PathCalculator.calculateLinearInterpolation(path, 10);
                }
            } else if (curveType == CurveType.LINEAR) {
                pointsToUse = PathCalculator.calculateLinearInterpolation(path, 10);
            }

            // Resampling to at most a quarter block between points keeps the stamped discs of
            // neighbouring samples overlapping before the footprint is built.
            pointsToUse = PathCalculator.densify(pointsToUse, 0.25);
            PathCalculator.generatePathHolograms(pointsToUse, pathWidth, blockId, replaceMode);
        }
        // Because every setter, click and undo ends here, the file is rewritten after each change.
        saveState();
    }

    // State Persistence
    private static class SaveState {
        int pathWidth;
        String curveType;
        String blockId;
        boolean replaceMode;
        List<List<SavedLoc>> savedPaths;
    }

    /**
     * This is a flat copy of each location's world, position and rotation for JSON.
     */
    private static class SavedLoc {
        String world;
        double x, y, z;
        float yaw, pitch;

        public SavedLoc() {}
        public SavedLoc(MCLocation loc) {
            this.world = loc.getWorldName();
            this.x = loc.getX();
            this.y = loc.getY();
            this.z = loc.getZ();
            this.yaw = loc.getYaw();
            this.pitch = loc.getPitch();
        }
    }

    /**
     * Builds the snapshot from all paths, including an empty current one, and writes the whole
     * file each time. Any failure is only printed, and the in-memory state is unchanged.
     */
    private static void saveState() {
        try {
            SaveState state = new SaveState();
            state.pathWidth = pathWidth;
            state.curveType = curveType.name();
            state.blockId = blockId;
            state.replaceMode = replaceMode;
            state.savedPaths = new ArrayList<>();
            for (List<MCLocation> path : paths) {
                List<SavedLoc> savedPath = new ArrayList<>();
                for (MCLocation loc : path) {
                    savedPath.add(new SavedLoc(loc));
                }
                state.savedPaths.add(savedPath);
            }

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String json = gson.toJson(state);

            Path savePath = FabricLoader.getInstance().getConfigDir().resolve("pathgenerator.json");
            Files.write(savePath, json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file, or content that Gson parses to null, leaves the defaults in place. A null
     * block id falls back to white stained glass, and a null or unknown curve name makes valueOf
     * throw, which is caught and mapped to BEZIER.
     */
    private static void loadState() {
        try {
            Path savePath = FabricLoader.getInstance().getConfigDir().resolve("pathgenerator.json");
            if (!Files.exists(savePath)) return;

            String json = new String(Files.readAllBytes(savePath), StandardCharsets.UTF_8);
            Gson gson = new Gson();
            SaveState state = gson.fromJson(json, SaveState.class);
            if (state == null) return;

            pathWidth = state.pathWidth;
            blockId = state.blockId != null ? state.blockId : "minecraft:white_stained_glass";
            replaceMode = state.replaceMode;
            try {
                curveType = CurveType.valueOf(state.curveType);
            } catch (Exception e) {
                curveType = CurveType.BEZIER;
            }

            paths.clear();
            if (state.savedPaths != null) {
                for (List<SavedLoc> savedPath : state.savedPaths) {
                    List<MCLocation> path = new ArrayList<>();
                    for (SavedLoc sl : savedPath) {
                        path.add(MCApi.createLocation(sl.world, sl.x, sl.y, sl.z, sl.yaw, sl.pitch));
                    }
                    paths.add(path);
                }
            }

            // The last saved path becomes current so that new clicks continue it. With no saved
            // paths, a fresh empty path is added to restore the non-empty list.
            if (paths.isEmpty()) {
                currentPath = new ArrayList<>();
                paths.add(currentPath);
            } else {
                currentPath = paths.get(paths.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
