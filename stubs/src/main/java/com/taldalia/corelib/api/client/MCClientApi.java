package com.taldalia.corelib.api.client;

import com.taldalia.corelib.api.location.MCLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Replacement for the corelib's MCClientApi, written from the mod's calls: client commands, chat
 * lines on stdout, the joined world's ground height, and the holograms shown, which the launcher
 * renders.
 */
public class MCClientApi {

    public interface CommandHandler {
        void execute(String[] args);
    }

    public record Hologram(MCLocation location, String blockId, String blockType, int color, boolean replaceMode) {}

    private static final Map<String, CommandHandler> commands = new HashMap<>();
    private static final List<Hologram> holograms = new ArrayList<>();

    public static void registerClientCommand(String name, CommandHandler handler) {
        commands.put(name, handler);
    }

    /**
     * Runs a chat command such as "/name a b" with the arguments {"a", "b"}. Returns false when no
     * client command has that name.
     */
    public static boolean executeClientCommand(String chatLine) {
        String[] words = chatLine.substring(1).trim().split("\\s+");
        CommandHandler handler = commands.get(words[0]);
        if (handler == null) return false;
        handler.execute(Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    public static void sendClientMessage(String text) {
        System.out.println(text);
    }

    public static int getHighestBlockYAt(String world, int x, int z) {
        return Minecraft.getInstance().level.getHighestBlockY(x, z);
    }

    public static void addHologram(MCLocation location, String blockId, String blockType, int color, boolean replaceMode) {
        holograms.add(new Hologram(location, blockId, blockType, color, replaceMode));
    }

    public static void clearHolograms() {
        holograms.clear();
    }

    public static List<Hologram> getHolograms() {
        return holograms;
    }
}
