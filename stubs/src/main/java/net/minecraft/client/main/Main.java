package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldalia.corelib.api.MCApi;
import com.taldalia.corelib.api.client.MCClientApi;
import com.taldalia.corelib.api.client.event.MCClientEventManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Enumeration;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Plain stand-in for the Minecraft client with Fabric Loader, doing the host's part only: it loads
 * each mod's client entrypoints from its fabric.mod.json, joins a flat world, and takes the
 * player's actions from standard input, one a line:
 * "use X Y Z" and "sneak-use X Y Z" use the wand on a block, "/setblock X Y Z" places a block,
 * and any other "/name args" is a chat command. After each line it runs a client tick and prints
 * how many holograms are shown; at the end of input it prints each of them.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        // The client's log goes to stdout at info level, even where Maven's -q has set it lower.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) FabricLoader.getInstance().setGameDir(Paths.get(args[i + 1]));
        }
        loadMods();

        Minecraft client = Minecraft.getInstance();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, client);
        client.level = new ClientLevel("world");
        tick(client);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            try {
                handle(line, client.level);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                System.out.println("Invalid input: " + line);
            }
            tick(client);
        }

        for (MCClientApi.Hologram h : MCClientApi.getHolograms()) {
            System.out.printf("hologram %d %d %d %s %s %08X replace=%b%n", (int) h.location().getX(),
                    (int) h.location().getY(), (int) h.location().getZ(), h.blockId(), h.blockType(),
                    h.color(), h.replaceMode());
        }
    }

    /**
     * Runs one client tick and tells how many holograms are shown after it.
     */
    private static void tick(Minecraft client) {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        System.out.println("[" + MCClientApi.getHolograms().size() + " holograms shown]");
    }

    private static void loadMods() throws Exception {
        Enumeration<URL> files = Main.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            try (InputStreamReader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has("client")) continue;
                for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                    Class<?> type = Class.forName(entry.getAsString(), true, Main.class.getClassLoader());
                    ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
                }
            }
        }
    }

    private static void handle(String line, ClientLevel level) {
        String[] words = line.split("\\s+");
        if (words[0].equals("use") || words[0].equals("sneak-use")) {
            MCClientEventManager.fireWandInteract(MCApi.createLocation(level.getName(),
                    Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]), 0, 0),
                    words[0].equals("sneak-use"));
        } else if (words[0].equals("/setblock")) {
            level.setBlock(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
            System.out.println("Changed the block at " + words[1] + ", " + words[2] + ", " + words[3]);
        } else if (!line.startsWith("/") || !MCClientApi.executeClientCommand(line)) {
            System.out.println("Unknown command");
        }
    }
}
