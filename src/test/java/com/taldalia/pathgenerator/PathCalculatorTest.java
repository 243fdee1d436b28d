/*
 * Checks the curve builders and the footprint stamper of PathCalculator on small hand-traced
 * inputs. Most tests use the four corners of an 8-block square at Y 64 and check sample counts,
 * exact points and fallbacks for short inputs. The footprint test needs a joined level, because
 * ground height is read through Minecraft.getInstance().level, and it reads the shared static
 * hologram list back as block columns.
 */
package com.taldalia.pathgenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldalia.corelib.api.MCApi;
import com.taldalia.corelib.api.client.MCClientApi;
import com.taldalia.corelib.api.location.MCLocation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.junit.jupiter.api.Test;

/**
 * The rules that the curves and the footprint of every drawn path rest on.
 */
class PathCalculatorTest {

    /**
     * The corners go around the square in order, so P0 to P3 form three 8-block legs.
     */
    private static final MCLocation P0 = loc(0, 64, 0);
    private static final MCLocation P1 = loc(8, 64, 0);
    private static final MCLocation P2 = loc(8, 64, 8);
    private static final MCLocation P3 = loc(0, 64, 8);

    private static MCLocation loc(double x, double y, double z) {
        return MCApi.createLocation("world", x, y, z, 0, 0);
    }

    /**
     * The 1e-4 tolerance lets the curve arithmetic round off without failing the exact expected
     * points.
     */
    private static void assertAt(double x, double y, double z, MCLocation actual) {
        assertEquals(x, actual.getX(), 1e-4);
        assertEquals(y, actual.getY(), 1e-4);
        assertEquals(z, actual.getZ(), 1e-4);
    }

    @Test
    void densifyKeepsEachGapWithinMaxDistAndEndsOnTheLastPoint() {
        MCLocation near = loc(1.1, 64, 0);
        // Tracing the call with maxDist 0.25, the 1-block gap from P0 gains points at 0.25, 0.5
        // and 0.75 and ends on 1. The 0.1 gap after it is already within range and adds only its
        // end, which gives six points.
        List<MCLocation> dense = PathCalculator.densify(List.of(P0, loc(1, 64, 0), near), 0.25);
        assertEquals(6, dense.size());
        for (int i = 1; i < 5; i++) {
            assertAt(i * 0.25, 64, 0, dense.get(i));
        }
        assertSame(near, dense.get(5));
    }

    @Test
    void bezierChainsTriplesAndAppendsAnUnpairedLastPoint() {
        // With 40 steps, one quadratic triple gives 41 samples. At t = 0.5 the point is 0.25·P0 +
        // 0.5·P1 + 0.25·P2 = (6, 64, 2).
        List<MCLocation> curve = PathCalculator.calculateBezierCurve(List.of(P0, P1, P2), 40);
        assertEquals(41, curve.size());
        assertAt(0, 64, 0, curve.get(0));
        assertAt(6, 64, 2, curve.get(20));
        assertAt(8, 64, 8, curve.get(40));

        // A fourth point can't start another triple, so it is appended as the same object after
        // the 41 samples.
        curve = PathCalculator.calculateBezierCurve(List.of(P0, P1, P2, P3), 40);
        assertEquals(42, curve.size());
        assertSame(P3, curve.get(41));
        assertEquals(List.of(P0, P1), PathCalculator.calculateBezierCurve(List.of(P0, P1), 40));
    }

    @Test
    void linearSamplesEachSegmentAndEndsOnTheLastPoint() {
        // Each of the two segments gets 10 steps, and the shared end is written once, so 2·10 + 1
        // = 21. Index 5 is halfway along the first leg and index 15 is halfway along the second.
        List<MCLocation> line = PathCalculator.calculateLinearInterpolation(List.of(P0, P1, P2), 10);
        assertEquals(21, line.size());
        assertAt(4, 64, 0, line.get(5));
        assertAt(8, 64, 4, line.get(15));
        assertSame(P2, line.get(20));
        assertEquals(List.of(P0), PathCalculator.calculateLinearInterpolation(List.of(P0), 10));
    }

    @Test
    void catmullRomPassesThroughEveryPointAndFallsBackToBezier() {
        // Four points give three segments of 40 steps plus the final point, which is 121. Every
        // fourth-of-a-leg boundary (0, 40, 80, 120) lands exactly on an input point.
        List<MCLocation> curve = PathCalculator.calculateCatmullRomSpline(List.of(P0, P1, P2, P3), 40);
        assertEquals(121, curve.size());
        assertAt(0, 64, 0, curve.get(0));
        assertAt(8, 64, 0, curve.get(40));
        assertAt(8, 64, 8, curve.get(80));
        assertAt(0, 64, 8, curve.get(120));
        assertEquals(41, PathCalculator.calculateCatmullRomSpline(List.of(P0, P1, P2), 40).size());
    }

    @Test
    void bSplineApproximatesEachWindowAndFallsBackToBezier() {
        // Five points give two overlapping windows of four (P0–P3, P1–P4), each sampled 41 times,
        // which is 82.
        List<MCLocation> curve = PathCalculator.calculateBSpline(List.of(P0, P1, P2, P3, loc(0, 64, 16)), 40);
        assertEquals(82, curve.size());
        // (p0 + 4 p1 + p2) / 6 at the start, (p1 + 4 p2 + p3) / 6 at the end of the first window.
        assertAt(40 / 6.0, 64, 8 / 6.0, curve.get(0));
        assertAt(40 / 6.0, 64, 40 / 6.0, curve.get(40));
        // The second window starts where the first ended, so the join point appears twice at
        // indices 40 and 41.
        assertAt(40 / 6.0, 64, 40 / 6.0, curve.get(41));
        assertEquals(41, PathCalculator.calculateBSpline(List.of(P0, P1, P2), 40).size());
    }

    @Test
    void footprintStampsADiscOfTheWidthAboveTheGround() {
        // Ground height is read from this level, so flat ground at 64 puts every hologram at Y 65.
        Minecraft.getInstance().level = new ClientLevel("world");
        assertEquals(Set.of("-1,65,-1", "-1,65,0", "-1,65,1", "0,65,-1", "0,65,0", "0,65,1", "1,65,-1", "1,65,0", "1,65,1"),
                footprint(List.of(loc(0.5, 64, 0.5)), 3));
        assertEquals(Set.of("0,65,0"), footprint(List.of(loc(0.5, 64, 0.5)), 0));
        // A centre of -0.5 falls in block -1, so the column is found by rounding down, not toward
        // zero.
        assertEquals(Set.of("-1,65,-1"), footprint(List.of(loc(-0.5, 64, -0.5)), 0));
    }

    private static Set<String> footprint(List<MCLocation> centerline, int width) {
        // The hologram list is static and shared, so it is emptied before each stamp.
        MCClientApi.clearHolograms();
        PathCalculator.generatePathHolograms(centerline, width, "minecraft:stone", false);
        Set<String> columns = new HashSet<>();
        for (MCClientApi.Hologram h : MCClientApi.getHolograms()) {
            assertTrue(h.blockType().equals("full") && h.color() == 0xAAFFFFFF);
            // Holograms are keyed by whole column, so repeated stamps of one block collapse into
            // one entry.
            columns.add((int) h.location().getX() + "," + (int) h.location().getY() + "," + (int) h.location().getZ());
        }
        return columns;
    }
}
