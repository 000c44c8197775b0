/*
 * Exercises the settings screen that the J key opens. The tests check that a second press reuses
 * the open screen, that Cancel drops edits while Done saves them to the profile and reschedules,
 * how the test-screenshot button behaves outside and inside a world, and what each of the two
 * reset buttons restores.
 */
package com.ralrofen.progressrenderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

class ProgressRendererConfigScreenTest {
    @Test
    void jOpensOneScreenWhoseDoneSavesAndReschedulesAndCancelDropsTheEdits() {
        Minecraft minecraft = TestGame.start();
        minecraft.join(TestGame.world("Alpha"), null);
        minecraft.tick();
        ProgressRendererContext context = ProgressRendererClient.currentContext(minecraft);

        Screen screen = TestGame.pressJ(minecraft);
        assertInstanceOf(ProgressRendererConfigScreen.class, screen);
        // Pressing J while the screen is open gives back the same instance, so a second screen is
        // not stacked on top.
        assertSame(screen, TestGame.pressJ(minecraft));
        TestGame.widget(screen, "Mode").click();
        TestGame.widget(screen, "Cancel").click();
        assertNull(minecraft.screen);
        // The reopened screen still reads Mode: Random, so the Mode click before Cancel was never
        // stored.
        assertTrue(TestGame.text(TestGame.pressJ(minecraft)).contains("Mode: Random"));

        screen = minecraft.screen;
        TestGame.widget(screen, "Mode").click();
        ((AbstractSliderButton) TestGame.widget(screen, "Fixed time")).setValue(0.5);
        ((EditBox) TestGame.widget(screen, "Filename prefix")).setValue("shot_");
        TestGame.widget(screen, "Done").click();
        assertNull(minecraft.screen);

        // Done writes the settings straight to progress-renderer.json under this world's profile
        // key.
        JsonObject saved = TestGame.config().getAsJsonObject("profiles").getAsJsonObject(context.key()).getAsJsonObject("settings");
        assertEquals("FIXED", saved.get("mode").getAsString());
        assertEquals(12_000, saved.get("fixedTime").getAsInt());
        assertEquals("shot_", saved.get("filenamePrefix").getAsString());
        minecraft.tick();
        // The clock has not reached 12000 after these few ticks, so the next tick schedules the
        // new fixed time for today.
        assertEquals(12_000, TestGame.state(context).get("scheduledTick").getAsLong());
    }

    @Test
    void testShotIsImmediateOutsideAWorldAndInsideOneWaitsForAFrameThenReturnsToTheScreen() {
        Minecraft minecraft = TestGame.start();
        TestGame.widget(TestGame.pressJ(minecraft), "Test screenshot").click();
        // Outside a world the shot is written at once, with no tick or drawn frame needed.
        assertEquals(1, TestGame.screenshots().size());
        minecraft.screen.onClose();

        minecraft.join(TestGame.world("Alpha"), null);
        minecraft.tick();
        ProgressRendererContext context = ProgressRendererClient.currentContext(minecraft);
        // Read before the test shot, so the assertion at the end can show that a test shot leaves
        // the stored schedule unchanged.
        JsonObject schedule = TestGame.state(context);
        Screen screen = TestGame.pressJ(minecraft);
        TestGame.widget(screen, "Test screenshot").click();
        // Inside a world the screen closes first, so the shot is taken from a frame drawn without
        // it.
        assertNull(minecraft.screen);
        minecraft.tick();
        // A tick alone takes nothing. The shot comes on the first tick after a frame is drawn, and
        // then the same screen instance is shown again.
        assertEquals(1, TestGame.screenshots().size());
        minecraft.renderLevel();
        minecraft.tick();
        assertEquals(2, TestGame.screenshots().size());
        assertSame(screen, minecraft.screen);
        assertEquals(schedule, TestGame.state(context));
    }

    @Test
    void resetRestoresTheInitialDefaultsOutsideAWorldAndTheCurrentDefaultsInsideOne() {
        Minecraft minecraft = TestGame.start();
        ProgressRendererSettings defaults = new ProgressRendererSettings();
        defaults.setDayInterval(4);
        ProgressRendererClient.applySettings(minecraft, null, defaults);
        Screen screen = TestGame.pressJ(minecraft);
        TestGame.widget(screen, "Reset defaults").click();
        // Outside a world, Reset defaults replaces the screen with a new one and puts the interval
        // back to the initial 1, dropping the 4 set above.
        assertNotSame(screen, minecraft.screen);
        assertTrue(TestGame.text(minecraft.screen).contains("Every day"));
        assertEquals(1, ProgressRendererClient.editableSettings(null).dayInterval());
        minecraft.screen.onClose();

        // The defaults go back to 4, since the reset above discarded them.
        ProgressRendererClient.applySettings(minecraft, null, defaults);
        minecraft.join(TestGame.world("Alpha"), null);
        ProgressRendererContext context = ProgressRendererClient.currentContext(minecraft);
        ProgressRendererSettings world = ProgressRendererClient.editableSettings(context);
        world.setDayInterval(7);
        ProgressRendererClient.applySettings(minecraft, context, world);
        TestGame.widget(TestGame.pressJ(minecraft), "Reset this world").click();
        // Inside a world, Reset this world copies the current defaults, 4, over the world's 7, not
        // the initial 1.
        assertEquals(4, ProgressRendererClient.editableSettings(context).dayInterval());
        assertTrue(TestGame.text(minecraft.screen).contains("Every 4 days"));
    }
}
