/*
 * Client entry point. It has PathDesigner load its saved state and register the wand callback. It
 * defers the first redraw until a world is loaded and registers the /pathdesigner command, whose
 * subcommands call PathDesigner's setters and actions.
 */
package com.taldalia.pathgenerator;

import com.taldalia.corelib.api.client.MCClientApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathGeneratorMod implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("PathGenerator");

    @Override
    public void onInitializeClient() {
        LOGGER.info("PathGeneratorMod initializing!");

        // Initialize PathDesigner (registers wand interact callback)
        PathDesigner.init();

        // Redraw on join
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Joining only raises the flag; the redraw itself waits for the tick handler below.
            PathDesigner.needsRedraw = true;
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Waits until client.level is set. The flag is cleared before redrawing, so each join
            // triggers one redraw.
            if (PathDesigner.needsRedraw && client.level != null) {
                PathDesigner.needsRedraw = false;
                PathDesigner.recalculatePath();
            }
        });

        // Register client commands
        MCClientApi.registerClientCommand("pathdesigner", args -> {
            // A bare /pathdesigner prints the usage list and does nothing else.
            if (args.length == 0) {
                MCClientApi.sendClientMessage("§aPathDesigner Commands:");
                MCClientApi.sendClientMessage("§e/pathdesigner new §7- Start a new path segment");
                MCClientApi.sendClientMessage("§e/pathdesigner undo §7- Undo last point");
                MCClientApi.sendClientMessage("§e/pathdesigner clear §7- Clear all paths");
                MCClientApi.sendClientMessage("§e/pathdesigner width <num> §7- Set path width");
                MCClientApi.sendClientMessage("§e/pathdesigner curve <type> §7- Set curve type");
                MCClientApi.sendClientMessage("§e/pathdesigner block <id> §7- Set path block");
                MCClientApi.sendClientMessage("§e/pathdesigner replace <true|false> §7- Toggle replace mode");
                return;
            }

            // Subcommands match case-insensitively. An unknown subcommand, or one missing its
            // argument, matches no branch and does nothing.
            if (args[0].equalsIgnoreCase("new")) {
                PathDesigner.newPath();
            } else if (args[0].equalsIgnoreCase("undo")) {
                PathDesigner.undo();
            } else if (args[0].equalsIgnoreCase("clear")) {
                PathDesigner.clearPaths();
            } else if (args[0].equalsIgnoreCase("width") && args.length >= 2) {
                try {
                    // A non-numeric width is silently ignored. Any integer that parses is passed
                    // on, including zero or negatives.
                    int w = Integer.parseInt(args[1]);
                    PathDesigner.setWidth(w);
                    MCClientApi.sendClientMessage("§aPath width set to " + w);
                } catch (NumberFormatException e) {
                    // ignore
                }
            } else if (args[0].equalsIgnoreCase("curve") && args.length >= 2) {
                try {
                    // The name is upper-cased, so "catmull_rom" works. An unknown name makes
                    // valueOf throw IllegalArgumentException, which is caught so nothing changes.
                    PathDesigner.CurveType type = PathDesigner.CurveType.valueOf(args[1].toUpperCase());
                    PathDesigner.setCurveType(type);
                    MCClientApi.sendClientMessage("§aCurve type set to " + type);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            } else if (args[0].equalsIgnoreCase("block") && args.length >= 2) {
                PathDesigner.setBlockId(args[1]);
                // The confirmation echoes the raw argument, not the namespaced id that setBlockId
                // stores.
                MCClientApi.sendClientMessage("§aPath block set to " + args[1]);
            } else if (args[0].equalsIgnoreCase("replace") && args.length >= 2) {
                // parseBoolean gives true only for "true" in any letter case; any other text turns
                // replace mode off.
                boolean replace = Boolean.parseBoolean(args[1]);
                PathDesigner.setReplaceMode(replace);
                MCClientApi.sendClientMessage("§aReplace mode set to " + replace);
            }
        });
    }
}
