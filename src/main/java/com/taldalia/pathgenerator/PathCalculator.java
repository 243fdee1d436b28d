/*
 * Turns a list of clicked control points into a sampled centerline, then into block-placement
 * holograms. The four curve methods (linear, chained quadratic Bezier, Catmull-Rom and uniform
 * cubic B-spline) each return sampled locations in the first point's world with zero yaw and
 * pitch. densify then inserts points so that neighbouring samples are no more than a given
 * distance apart. generatePathHolograms stamps a disc of the path width around each sample into a
 * set of x/z columns and places one hologram per column at ground height. Every method is static
 * and no state is shared between calls.
 */
package com.taldalia.pathgenerator;

import com.taldalia.corelib.api.MCApi;
import com.taldalia.corelib.api.client.MCClientApi;
import com.taldalia.corelib.api.location.MCLocation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PathCalculator {

    /**
     * Walks the input in order and measures each point from the last point already in dense.
     * Because inserted runs end exactly at p2's coordinates, that start always has the previous
     * input point's position. An empty input returns an empty list. Only interpolated points take
     * the first point's world and zero yaw and pitch; points that are close enough are appended as
     * the original objects.
     */
    public static List<MCLocation> densify(List<MCLocation> points, double maxDist) {
        List<MCLocation> dense = new ArrayList<>();
        if (points.isEmpty()) return dense;
        dense.add(points.get(0));
        String worldName = points.get(0).getWorldName();
        for (int i = 1; i < points.size(); i++) {
            MCLocation p1 = dense.get(dense.size() - 1);
            MCLocation p2 = points.get(i);
            
            double dx = p2.getX() - p1.getX();
            double dy = p2.getY() - p1.getY();
            double dz = p2.getZ() - p1.getZ();
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            
            if (dist > maxDist) {
                // The gap is split into equal steps ending at t=1, so the last inserted point
                // lands on p2. For example, dist 1.0 and maxDist 0.25 give 4 steps at t = 0.25,
                // 0.5, 0.75 and 1.0. A gap of 0.3 gives 2 steps of 0.15.
                int steps = (int) Math.ceil(dist / maxDist);
                for (int s = 1; s <= steps; s++) {
                    double t = (double) s / steps;
                    dense.add(MCApi.createLocation(
                            worldName,
                            p1.getX() + dx * t,
                            p1.getY() + dy * t,
                            p1.getZ() + dz * t,
                            0, 0
                    ));
                }
            } else {
                dense.add(p2);
            }
        }
        return dense;
    }

    /**
     * Reads the points as overlapping triples (0,1,2), (2,3,4) and so on, each one a quadratic
     * curve that passes through its outer points but not its middle one. Each triple yields
     * segmentsPerCurve+1 samples with both ends included, so a shared joint point appears twice.
     * With fewer than 3 points, the input list object itself is returned rather than a new list.
     */
    public static List<MCLocation> calculateBezierCurve(List<MCLocation> controlPoints, int segmentsPerCurve) {
        List<MCLocation> result = new ArrayList<>();
        if (controlPoints.size() < 3) return controlPoints;

        String worldName = controlPoints.get(0).getWorldName();
        for (int i = 0; i < controlPoints.size() - 2; i += 2) {
            MCLocation p0 = controlPoints.get(i);
            MCLocation p1 = controlPoints.get(i + 1);
            MCLocation p2 = controlPoints.get(i + 2);

            for (int t = 0; t <= segmentsPerCurve; t++) {
                float time = (float) t / segmentsPerCurve;
                float u = 1 - time;
                float tt = time * time;
                float uu = u * u;

                // This is the quadratic Bezier weighting (1-t)², 2(1-t)t and t². At t=0.5 the
                // weights are 0.25, 0.5 and 0.25, so the midpoint is pulled halfway toward the
                // middle control point.
                double x = uu * p0.getX() + 2 * u * time * p1.getX() + tt * p2.getX();
                double y = uu * p0.getY() + 2 * u * time * p1.getY() + tt * p2.getY();
                double z = uu * p0.getZ() + 2 * u * time * p1.getZ() + tt * p2.getZ();

                result.add(MCApi.createLocation(worldName, x, y, z, 0, 0));
            }
        }

        // With an even count, the last point belongs to no triple. For 4 points, only the curve
        // 0-1-2 is built and point 3 is appended raw, so the final leg is a straight jump that
        // densify fills later. With 6 points, the curves 0-2 and 2-4 are built and point 5 is
        // appended.
        if (controlPoints.size() % 2 == 0) {
            result.add(controlPoints.get(controlPoints.size() - 1));
        }

        return result;
    }

    /**
     * Each consecutive pair contributes segmentsPerLine samples, from p0 inclusive up to p1
     * exclusive. The final control point is added once at the end, so joints are not duplicated.
     * For example, 3 points with 10 segments give 2×10+1 = 21 locations. A single point skips the
     * loop and returns just that point.
     */
    public static List<MCLocation> calculateLinearInterpolation(List<MCLocation> controlPoints, int segmentsPerLine) {
        List<MCLocation> result = new ArrayList<>();
        if (controlPoints.isEmpty()) return result;
        String worldName = controlPoints.get(0).getWorldName();

        for (int i = 0; i < controlPoints.size() - 1; i++) {
            MCLocation p0 = controlPoints.get(i);
            MCLocation p1 = controlPoints.get(i + 1);

            for (int t = 0; t < segmentsPerLine; t++) {
                float time = (float) t / segmentsPerLine;
                double x = p0.getX() + (p1.getX() - p0.getX()) * time;
                double y = p0.getY() + (p1.getY() - p0.getY()) * time;
                double z = p0.getZ() + (p1.getZ() - p0.getZ()) * time;
                result.add(MCApi.createLocation(worldName, x, y, z, 0, 0));
            }
        }
        result.add(controlPoints.get(controlPoints.size() - 1));
        return result;
    }

    /**
     * The spline passes through every control point. Segment i runs from point i to point i+1,
     * shaped by its neighbours, and at both ends the missing neighbour is clamped to the end point
     * itself. With fewer than 4 points, it falls back to the Bezier method.
     */
    public static List<MCLocation> calculateCatmullRomSpline(List<MCLocation> controlPoints, int segmentsPerCurve) {
        List<MCLocation> result = new ArrayList<>();
        if (controlPoints.size() < 4) return calculateBezierCurve(controlPoints, segmentsPerCurve);

        String worldName = controlPoints.get(0).getWorldName();
        for (int i = 0; i < controlPoints.size() - 1; i++) {
            MCLocation p0 = controlPoints.get(Math.max(i - 1, 0));
            MCLocation p1 = controlPoints.get(i);
            MCLocation p2 = controlPoints.get(i + 1);
            MCLocation p3 = controlPoints.get(Math.min(i + 2, controlPoints.size() - 1));

            // Each segment leaves out its t=1 sample because the next segment starts there. Only
            // the last segment (i = size-2) runs one extra step, to include the final control
            // point. The total is (n-1)·s+1, so 4 points at 40 segments give 121 samples.
            for (int t = 0; t < (i == controlPoints.size() - 2 ? segmentsPerCurve + 1 : segmentsPerCurve); t++) {
                float time = (float) t / segmentsPerCurve;
                float tt = time * time;
                float ttt = tt * time;

                // At t=0 this reduces to p1. At t=1 the p0, p1 and p3 terms cancel and it gives
                // p2, which is how the curve meets each control point exactly.
                double x = 0.5 * ((2.0 * p1.getX()) + (-p0.getX() + p2.getX()) * time +
                        (2.0 * p0.getX() - 5.0 * p1.getX() + 4.0 * p2.getX() - p3.getX()) * tt +
                        (-p0.getX() + 3.0 * p1.getX() - 3.0 * p2.getX() + p3.getX()) * ttt);
                double y = 0.5 * ((2.0 * p1.getY()) + (-p0.getY() + p2.getY()) * time +
                        (2.0 * p0.getY() - 5.0 * p1.getY() + 4.0 * p2.getY() - p3.getY()) * tt +
                        (-p0.getY() + 3.0 * p1.getY() - 3.0 * p2.getY() + p3.getY()) * ttt);
                double z = 0.5 * ((2.0 * p1.getZ()) + (-p0.getZ() + p2.getZ()) * time +
                        (2.0 * p0.getZ() - 5.0 * p1.getZ() + 4.0 * p2.getZ() - p3.getZ()) * tt +
                        (-p0.getZ() + 3.0 * p1.getZ() - 3.0 * p2.getZ() + p3.getZ()) * ttt);

                result.add(MCApi.createLocation(worldName, x, y, z, 0, 0));
            }
        }
        return result;
    }

    /**
     * Slides a window of 4 consecutive points and builds one uniform cubic segment per window, so
     * n points give n-3 segments. The curve approximates the points rather than passing through
     * them, and it starts near points 0 to 2, not at point 0. Each window yields s+1 samples, so
     * one window's t=1 coincides with the next window's t=0.
     */
    public static List<MCLocation> calculateBSpline(List<MCLocation> controlPoints, int segmentsPerCurve) {
        List<MCLocation> result = new ArrayList<>();
        if (controlPoints.size() < 4) return calculateBezierCurve(controlPoints, segmentsPerCurve);

        String worldName = controlPoints.get(0).getWorldName();
        for (int i = 0; i < controlPoints.size() - 3; i++) {
            MCLocation p0 = controlPoints.get(i);
            MCLocation p1 = controlPoints.get(i + 1);
            MCLocation p2 = controlPoints.get(i + 2);
            MCLocation p3 = controlPoints.get(i + 3);

            for (int t = 0; t <= segmentsPerCurve; t++) {
                float time = (float) t / segmentsPerCurve;
                float tt = time * time;
                float ttt = tt * time;

                // The four basis weights sum to 1 for any t. At t=0 they are 1/6, 4/6, 1/6 and 0,
                // so the first sample is (p0 + 4·p1 + p2)/6.
                float b0 = (1.0f - time) * (1.0f - time) * (1.0f - time) / 6.0f;
                float b1 = (3.0f * ttt - 6.0f * tt + 4.0f) / 6.0f;
                float b2 = (-3.0f * ttt + 3.0f * tt + 3.0f * time + 1.0f) / 6.0f;
                float b3 = ttt / 6.0f;

                double x = b0 * p0.getX() + b1 * p1.getX() + b2 * p2.getX() + b3 * p3.getX();
                double y = b0 * p0.getY() + b1 * p1.getY() + b2 * p2.getY() + b3 * p3.getY();
                double z = b0 * p0.getZ() + b1 * p1.getZ() + b2 * p2.getZ() + b3 * p3.getZ();

                result.add(MCApi.createLocation(worldName, x, y, z, 0, 0));
            }
        }
        return result;
    }

    /**
     * Sample heights are ignored; each sample contributes only its floored x and z. Collecting the
     * cells in a set merges the heavily overlapping discs of nearby samples into one entry per
     * column. An empty centerline returns before any world lookup.
     */
    public static void generatePathHolograms(List<MCLocation> centerline, int width, String blockId, boolean replaceMode) {
        if (centerline.isEmpty()) return;
        String worldName = centerline.get(0).getWorldName();
        Set<String> footprint = new HashSet<>();
        double radius = width / 2.0;
        int ceilRadius = (int) Math.ceil(radius);

        for (MCLocation loc : centerline) {
            int cx = (int) Math.floor(loc.getX());
            int cz = (int) Math.floor(loc.getZ());
            for (int dx = -ceilRadius; dx <= ceilRadius; dx++) {
                for (int dz = -ceilRadius; dz <= ceilRadius; dz++) {
                    double distSq = dx * dx + dz * dz;
                    // This keeps offsets inside a circle of radius width/2. For width 3, the
                    // radius is 1.5 and ceilRadius is 2. The corners (±1,±1) pass because 2 ≤
                    // 2.25, but (±2,0) fails because 4 > 2.25, giving a 3×3 square of 9 columns.
                    if (distSq <= radius * radius) {
                        int fx = cx + dx;
                        int fz = cz + dz;
                        // The "x,z" string is both the dedupe key and the carrier of the
                        // coordinates, which are split back out below. Negative values such as
                        // "-3,5" still split cleanly on the comma.
                        footprint.add(fx + "," + fz);
                    }
                }
            }
        }

        for (String key : footprint) {
            String[] parts = key.split(",");
            int fx = Integer.parseInt(parts[0]);
            int fz = Integer.parseInt(parts[1]);
            
            // The height for each column comes from the world here, not from the curve, so the
            // path follows the terrain.
            int groundY = MCClientApi.getHighestBlockYAt(worldName, fx, fz);
            // In replace mode the hologram sits at the Y this call returns. Otherwise it is placed
            // one block above that.
            int y = replaceMode ? groundY : groundY + 1;
            // Any block id containing "slab" is drawn with the "bottom" type; all other ids use
            // "full".
            String blockType = blockId.contains("slab") ? "bottom" : "full";
            
            MCLocation loc = MCApi.createLocation(worldName, fx, y, fz, 0, 0);
            MCClientApi.addHologram(loc, blockId, blockType, 0xAAFFFFFF, replaceMode);
        }
    }
}
