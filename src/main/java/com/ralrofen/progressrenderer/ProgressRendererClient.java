/*
 * Sets up the client side at startup and connects game events to one shared store and scheduler.
 * onInitializeClient loads the store, builds the scheduler on top of it, and registers a J-key
 * binding. On each client tick it checks for a key press and then advances the scheduler. It also
 * reports each finished main level render, and resets the scheduler on join and on disconnect. The
 * static helpers let the settings screen reach the same store and scheduler, so they work only
 * after onInitializeClient has run.
 */
package com.ralrofen.progressrenderer;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ProgressRendererClient implements ClientModInitializer {
    /**
     * Set once in onInitializeClient and shared by every event callback and static helper below.
     */
    private static ProgressRendererStore store;
    private static ProgressRendererScheduler scheduler;
    private static KeyMapping openSettings;

    @Override
    public void onInitializeClient() {
        store = ProgressRendererStore.load();
        scheduler = new ProgressRendererScheduler(store);

        KeyMapping.Category category =
                KeyMapping.Category.register(Identifier.fromNamespaceAndPath("progress_renderer", "general"));
        openSettings =
                KeyMappingHelper.registerKeyMapping(new KeyMapping(
                        "key.progress_renderer.open_settings",
                        InputConstants.Type.KEYSYM,
                        InputConstants.KEY_J,
                        category));

        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> {
            // consumeClick takes one pending press. A press while the settings screen is already
            // open is used up without stacking a second copy. The screen open at the time becomes
            // the parent.
            if (openSettings.consumeClick() && !(minecraft.screen instanceof ProgressRendererConfigScreen)) {
                minecraft.setScreen(new ProgressRendererConfigScreen(minecraft.screen));
            }
            // Runs on every client tick, after the key check, whether or not a screen is open.
            scheduler.tick(minecraft);
        });
        LevelRenderEvents.END_MAIN.register(context -> scheduler.frameRendered());
        // Joining and leaving both reset the scheduler, so no state carries over from one world or
        // server to the next.
        ClientPlayConnectionEvents.JOIN.register((listener, sender, minecraft) -> scheduler.reset(minecraft));
        ClientPlayConnectionEvents.DISCONNECT.register((listener, minecraft) -> scheduler.reset(minecraft));
    }

    static ProgressRendererContext currentContext(Minecraft minecraft) {
        return ProgressRendererContext.current(minecraft);
    }

    static ProgressRendererSettings editableSettings(ProgressRendererContext context) {
        return store.editableSettings(context);
    }

    static void applySettings(
            Minecraft minecraft,
            ProgressRendererContext context,
            ProgressRendererSettings settings) {
        // The store is updated before the scheduler is told, so settingsChanged runs only after
        // the store holds the new values.
        store.applySettings(context, settings);
        scheduler.settingsChanged(minecraft, context);
    }

    static void resetSettings(Minecraft minecraft, ProgressRendererContext context) {
        store.resetSettings(context);
        scheduler.settingsChanged(minecraft, context);
    }

    static void takeTestScreenshot(
            Minecraft minecraft,
            ProgressRendererSettings settings,
            Screen screen) {
        scheduler.takeTestScreenshot(minecraft, settings, screen);
    }

    static Component scheduleStatus(Minecraft minecraft, ProgressRendererContext context) {
        return scheduler.status(minecraft, context);
    }
}
