/*
 * Fakes the game around the mod for the tests. It owns one game directory under target, starts the
 * client entrypoints, and reads back what the mod wrote: the config JSON, screenshot names, and
 * screen widgets and text. start wipes the directory and then launches, while launch alone keeps
 * the files, so a test that seeds a config calls clean, writeConfig, then launch. Listeners and
 * keys live in static lists in the stubs, so launch clears them first, or an earlier game's
 * listeners would still fire.
 */
package com.ralrofen.progressrenderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;

/**
 * Plays the game's part for the tests: one game directory, cleaned before each test, and the mod
 * started from its fabric.mod.json as the loader does.
 */
final class TestGame {
    /**
     * Relative, so it resolves against the working directory the tests run in.
     */
    static final Path DIRECTORY = Path.of("target", "test-game");

    static Minecraft start() {
        clean();
        return launch();
    }

    static void clean() {
        if (Files.exists(DIRECTORY)) {
            try (Stream<Path> paths = Files.walk(DIRECTORY)) {
                // Reverse order puts each path ahead of its parent folder, so files are deleted
                // before their folders. A path that cannot be deleted is left in place without an
                // exception.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * A new game on the same directory: the listeners and keys of the last one are gone.
     */
    static Minecraft launch() {
        // This clearing must come before the entrypoints run, so that they register on empty
        // lists.
        ClientTickEvents.END_CLIENT_TICK.listeners().clear();
        LevelRenderEvents.END_MAIN.listeners().clear();
        ClientPlayConnectionEvents.JOIN.listeners().clear();
        ClientPlayConnectionEvents.DISCONNECT.listeners().clear();
        KeyMapping.ALL.clear();
        // The game is built before the entrypoints, which may read its directory through
        // FabricLoader.getConfigDir.
        Minecraft minecraft = new Minecraft(DIRECTORY.toFile());
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
        return minecraft;
    }

    static IntegratedServer world(String name) {
        // This only names a folder under saves and does not create it.
        return new IntegratedServer(DIRECTORY.resolve("saves").resolve(name), name);
    }

    static void writeConfig(String name, String text) {
        try {
            Files.createDirectories(DIRECTORY.resolve("config"));
            // writeString replaces any file already there.
            Files.writeString(DIRECTORY.resolve("config").resolve(name), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JsonObject config() {
        try {
            // Throws while the mod has not yet saved a config.
            return JsonParser.parseString(Files.readString(DIRECTORY.resolve("config/progress-renderer.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JsonObject state(ProgressRendererContext context) {
        // Throws if the mod has no saved entry for this profile.
        return config().getAsJsonObject("profiles").getAsJsonObject(context.key()).getAsJsonObject("state");
    }

    static List<String> screenshots() {
        Path directory = DIRECTORY.resolve("screenshots");
        if (!Files.isDirectory(directory)) {
            // A screenshots folder that has not been created yet counts as no shots.
            return List.of();
        }
        try (Stream<Path> files = Files.list(directory)) {
            // Sorted, so the order does not depend on how the file system lists the folder.
            return files.map(file -> file.getFileName().toString()).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static AbstractWidget widget(Screen screen, String messageStart) {
        // Matching on the start of the label lets "Mode" find a label such as "Mode: Random". When
        // two labels match, the first child wins.
        return screen.children().stream()
                .filter(widget -> widget.getMessage().getString().startsWith(messageStart))
                .findFirst()
                .orElseThrow(() -> new AssertionError("No widget " + messageStart + " in " + text(screen)));
    }

    static List<String> text(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Draws the screen into a recording graphics object and returns the strings it drew.
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        return graphics.text();
    }

    /**
     * The player presses J; the end of the next tick acts on it.
     */
    static Screen pressJ(Minecraft minecraft) {
        KeyMapping.click(InputConstants.KEY_J);
        // The press is only queued by click, and the mod acts on it at the end of this tick. The
        // result is whichever screen is open afterwards, or null.
        minecraft.tick();
        return minecraft.screen;
    }

    /**
     * Ticks without drawing until the level's clock reads the given time.
     */
    static void tickTo(Minecraft minecraft, long clock) {
        // Needs a joined level whose clock advances each tick, or this loop never ends. No frame
        // is drawn, so a capture that waits for a frame stays armed.
        while (minecraft.level.getOverworldClockTime() < clock) {
            minecraft.tick();
        }
    }
}
