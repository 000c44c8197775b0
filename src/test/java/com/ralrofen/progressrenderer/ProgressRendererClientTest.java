/*
 * Drives the mod's client entrypoint through TestGame. The tests check that the loader metadata
 * names the mod's entrypoints and key, that each world or server keeps its own settings seeded
 * from the defaults, and that joining or disconnecting drops a capture that is waiting for its
 * frame.
 */
package com.ralrofen.progressrenderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

import org.junit.jupiter.api.Test;

class ProgressRendererClientTest {
    @Test
    void fabricModJsonNamesTheModsEntrypointsAndStartingRegistersTheSettingsKey() {
        // start wipes the game directory and clears KeyMapping.ALL before the entrypoints run, so
        // the one-element list shows that starting registered exactly this one key.
        TestGame.start();

        FabricLoader loader = FabricLoader.getInstance();
        assertEquals(List.of(ProgressRendererClient.class),
                loader.getEntrypoints("client", ClientModInitializer.class).stream().map(Object::getClass).toList());
        assertEquals(List.of(ModMenuIntegration.class),
                loader.getEntrypoints("modmenu", ModMenuApi.class).stream().map(Object::getClass).toList());
        assertEquals(List.of("key.progress_renderer.open_settings"), KeyMapping.ALL.stream().map(KeyMapping::getName).toList());
    }

    @Test
    void worldsAndServersKeepTheirOwnSettingsAndNewOnesStartFromTheDefaults() {
        Minecraft minecraft = TestGame.start();
        ProgressRendererSettings defaults = ProgressRendererClient.editableSettings(ProgressRendererClient.currentContext(minecraft));
        defaults.setDayInterval(5);
        // With a null context, applySettings changes the defaults, which a profile copies when it
        // is first created.
        ProgressRendererClient.applySettings(minecraft, null, defaults);

        minecraft.join(TestGame.world("Alpha"), null);
        ProgressRendererContext alpha = ProgressRendererClient.currentContext(minecraft);
        ProgressRendererSettings alphaSettings = ProgressRendererClient.editableSettings(alpha);
        // Alpha has no profile yet, so it starts from the 5 set above.
        assertEquals(5, alphaSettings.dayInterval());
        alphaSettings.setDayInterval(3);
        ProgressRendererClient.applySettings(minecraft, alpha, alphaSettings);
        minecraft.disconnect();

        minecraft.join(null, new ServerData("Server", "play.example.org", ServerData.Type.OTHER));
        ProgressRendererContext server = ProgressRendererClient.currentContext(minecraft);
        // The server is a new profile and also gets 5, while Alpha keeps its 3 after the
        // disconnect and the defaults stay at 5.
        assertEquals(5, ProgressRendererClient.editableSettings(server).dayInterval());
        assertEquals(3, ProgressRendererClient.editableSettings(alpha).dayInterval());
        assertEquals(5, ProgressRendererClient.editableSettings(null).dayInterval());
    }

    @Test
    void joinAndDisconnectDropAnArmedCaptureAndGiveTheHudBack() {
        Minecraft minecraft = TestGame.start();
        ProgressRendererSettings defaults = new ProgressRendererSettings();
        defaults.setMode(ProgressRendererSettings.CaptureMode.FIXED);
        defaults.setFixedTime(10);
        defaults.setHideHud(true);
        ProgressRendererClient.applySettings(minecraft, null, defaults);

        minecraft.join(TestGame.world("Alpha"), null);
        // tickTo only ticks and never renders, so at clock 10 the fixed capture is armed and the
        // HUD is hidden, but no frame has been taken yet.
        TestGame.tickTo(minecraft, 10);
        assertTrue(minecraft.options.hideGui);
        minecraft.disconnect();
        assertFalse(minecraft.options.hideGui);

        minecraft.join(TestGame.world("Alpha"), null);
        TestGame.tickTo(minecraft, 10);
        assertTrue(minecraft.options.hideGui);
        minecraft.join(TestGame.world("Beta"), null);
        // Joining another world while the capture is armed also gives the HUD back.
        assertFalse(minecraft.options.hideGui);
        minecraft.renderLevel();
        minecraft.tick();
        // The render and tick in Beta take no shot, so the capture armed in Alpha did not carry
        // over.
        assertEquals(List.of(), TestGame.screenshots());
    }
}
