package com.taldalia.pathgenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job run the way a player runs it: a fresh start of the launcher, which loads the mod from
 * its fabric.mod.json, joins the world and takes the session's lines as input.
 */
class PathGeneratorModTest {

    /**
     * JUnit gives each test its own empty directory, so the saved config carries over between
     * starts within a test but never between tests.
     */
    @TempDir
    Path gameDir;

    /**
     * Starts the client in a class loader of its own, so each start begins with a fresh mod, and
     * returns what it printed.
     */
    private String start(String input) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Paths.get(entry).toUri().toURL());
        }
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The platform class loader is the parent, so the mod, the stubs and their static state
        // (commands, listeners, holograms) are loaded anew for every start.
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
            // Main sits in the new loader, so it can only be reached by reflection.
            loader.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class)
                    .invoke(null, (Object) new String[] {"--gameDir", gameDir.toString()});
        } finally {
            // The streams are restored even if main throws, so later tests still print to the real
            // console.
            System.setOut(out);
            System.setIn(in);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /**
     * The lines of the output that start with the given prefix.
     */
    private static List<String> lines(String output, String prefix) {
        List<String> found = new ArrayList<>();
        for (String line : output.split("\n")) {
            if (line.startsWith(prefix)) found.add(line);
        }
        return found;
    }

    /**
     * How many holograms were shown after joining and after each line.
     */
    private static List<Integer> shown(String output) {
        List<Integer> counts = new ArrayList<>();
        for (String line : lines(output, "[")) {
            // The number sits between "[" and the first space. Index 0 is the count after joining,
            // and index i is the count after the i-th input line.
            if (line.endsWith(" holograms shown]")) counts.add(Integer.parseInt(line.substring(1, line.indexOf(' '))));
        }
        return counts;
    }

    private static Set<String> holograms(String output) {
        // A set ignores the order in which holograms were printed.
        return new HashSet<>(lines(output, "hologram "));
    }

    @Test
    void bareCommandPrintsHelp() throws Exception {
        String output = start("/pathdesigner\n");
        assertTrue(output.contains("§aPathDesigner Commands:\n"));
        assertTrue(output.contains("§e/pathdesigner replace <true|false> §7- Toggle replace mode\n"));
    }

    @Test
    void wandAddsPointsSkipsTheSameBlockAndUndoesWithShift() throws Exception {
        // The repeated use on 0 64 0 adds nothing and prints nothing, so there are only two
        // "Added" lines.
        String output = start("use 0 64 0\nuse 0 64 0\nuse 4 64 0\nsneak-use 4 64 0\n");
        assertEquals(List.of("PathDesigner: Added point (1)", "PathDesigner: Added point (2)",
                "PathDesigner: Undid last point."), lines(output, "PathDesigner:"));
        List<Integer> counts = shown(output);
        // The counts are: after joining, 0; after the first point, 1; after the repeated use,
        // still 1. Once a second point exists, a path is drawn and the count exceeds 1.
        assertEquals(List.of(0, 1, 1), counts.subList(0, 3));
        assertTrue(counts.get(3) > 1);
        // After the shift-use undo, only the first point's red marker is left.
        assertEquals(Set.of("hologram 0 64 0 minecraft:white_stained_glass full 88FF0000 replace=false"), holograms(output));
    }

    @Test
    void newAndUndoWorkThroughPoints() throws Exception {
        // A second "new" on an empty path prints nothing, so only one "Started new path." appears.
        String output = start("use 0 64 0\nuse 4 64 0\n/pathdesigner new\n/pathdesigner new\nuse 0 64 8\n"
                + "/pathdesigner undo\n/pathdesigner undo\n/pathdesigner undo\n/pathdesigner undo\n/pathdesigner undo\n");
        assertEquals(List.of("PathDesigner: Added point (1)", "PathDesigner: Added point (2)",
                "PathDesigner: Started new path.", "PathDesigner: Added point (1)", "PathDesigner: Undid last point.",
                "PathDesigner: Undid path, reverted to previous.", "PathDesigner: Undid last point.",
                "PathDesigner: Undid last point.", "PathDesigner: Nothing to undo."), lines(output, "PathDesigner:"));
        List<Integer> counts = shown(output);
        // Index 5 follows the first point of the new path. It equals the old path's drawing after
        // two points plus one marker, so the earlier path stays drawn.
        assertEquals(counts.get(2) + 1, counts.get(5));
        // The counts after the third, fourth and fifth undo are: one point left, none, and nothing
        // to undo.
        assertEquals(List.of(1, 0, 0), counts.subList(8, 11));
    }

    @Test
    void clearRemovesEveryPathForGood() throws Exception {
        String output = start("use 0 64 0\nuse 4 64 0\n/pathdesigner new\nuse 0 64 8\n/pathdesigner clear\n");
        assertTrue(output.contains("PathDesigner: Cleared all paths.\n"));
        assertEquals(0, shown(output).get(5));
        // A fresh start in the same directory draws nothing, so the cleared state was saved.
        assertEquals(List.of(0), shown(start("")));
    }

    @Test
    void widthSetsTheFootprintAndIgnoresNonNumbers() throws Exception {
        String output = start("use 0 64 0\nuse 8 64 0\n/pathdesigner width abc\n/pathdesigner width 1\n");
        // The counts are: joining, the first point, the 0-to-8 path, "abc" leaving it unchanged,
        // and width 1 shrinking it to 9.
        assertEquals(List.of(0, 1, 33, 33, 9), shown(output));
        assertEquals(List.of("§aPath width set to 1"), lines(output, "§aPath width"));
    }

    @Test
    void curveSelectsEachTypeAndIgnoresUnknownNames() throws Exception {
        String points = "use 0 64 0\nuse 12 64 0\nuse 12 64 12\nuse 0 64 12\n";
        Set<Set<String>> drawn = new HashSet<>();
        Set<String> last = null;
        for (String type : new String[] {"linear", "bezier", "catmull_rom", "b_spline"}) {
            // The saved config is removed so each start draws the same four points from an empty
            // state.
            Files.deleteIfExists(gameDir.resolve("config/pathgenerator.json"));
            String output = start(points + "/pathdesigner curve " + type + "\n");
            assertTrue(output.contains("§aCurve type set to " + type.toUpperCase() + "\n"));
            last = holograms(output);
            drawn.add(last);
        }
        // All four curve types produce different holograms.
        assertEquals(4, drawn.size());

        // The config is kept here, so this start redraws the saved b_spline state. The unknown
        // name changes nothing and prints no confirmation.
        String output = start("/pathdesigner curve wiggly\n");
        assertFalse(output.contains("Curve type set"));
        assertEquals(last, holograms(output));
    }

    @Test
    void blockGetsTheDefaultNamespaceAndSlabsAreBottomHalves() throws Exception {
        String output = start("use 0 64 0\nuse 2 64 0\n/pathdesigner block stone_slab\n");
        assertTrue(output.contains("§aPath block set to stone_slab\n"));
        for (String hologram : holograms(output)) {
            assertTrue(hologram.contains(" minecraft:stone_slab bottom AAFFFFFF "), hologram);
        }
    }

    @Test
    void replacePutsHologramsOnTheGroundItself() throws Exception {
        // The placed block raises the ground at column 1, 0 to Y 70. With replace mode on,
        // holograms sit on that block itself, not one above it.
        String output = start("use 0 64 0\nuse 2 64 0\n/setblock 1 70 0\n/pathdesigner replace true\n");
        assertTrue(output.contains("§aReplace mode set to true\n"));
        Set<String> holograms = holograms(output);
        assertTrue(holograms.contains("hologram 1 70 0 minecraft:white_stained_glass full AAFFFFFF replace=true"));
        assertTrue(holograms.contains("hologram 0 64 0 minecraft:white_stained_glass full AAFFFFFF replace=true"));
    }

    @Test
    void stateIsSavedOnEachChangeAndRedrawnAfterTheNextJoin() throws Exception {
        String first = start("use 0 64 0\nuse 6 64 3\nuse 9 64 9\n/pathdesigner width 2\n"
                + "/pathdesigner block stone\n/pathdesigner replace true\n/pathdesigner curve linear\n");
        String second = start("");
        List<Integer> counts = shown(first);
        // The second start's only count, after joining, equals the first start's last count.
        assertEquals(List.of(counts.get(counts.size() - 1)), shown(second));
        assertEquals(holograms(first), holograms(second));
    }

    @Test
    void savedStateWithAnUnknownCurveFallsBackToBezier() throws Exception {
        Path saved = gameDir.resolve("config/pathgenerator.json");
        Files.createDirectories(saved.getParent());
        // The saved file holds a curve name the mod doesn't know, next to a valid three-point
        // path.
        Files.writeString(saved, "{\"pathWidth\": 3, \"curveType\": \"WIGGLY\", \"blockId\": \"minecraft:stone\","
                + " \"replaceMode\": false, \"savedPaths\": [[{\"world\": \"world\", \"x\": 0, \"y\": 64, \"z\": 0},"
                + " {\"world\": \"world\", \"x\": 8, \"y\": 64, \"z\": 0}, {\"world\": \"world\", \"x\": 8, \"y\": 64, \"z\": 8}]]}");
        // The width command forces a new save, and the nonzero count after joining shows the path
        // was still loaded.
        String output = start("/pathdesigner width 3\n");
        assertNotEquals(0, shown(output).get(0));
        assertTrue(Files.readString(saved).contains("\"curveType\": \"BEZIER\""));
    }
}
