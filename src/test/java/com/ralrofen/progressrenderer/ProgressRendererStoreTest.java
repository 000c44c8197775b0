/*
 * Checks how the mod's settings file is read when the game launches. Bad or missing values are
 * repaired, the older properties file is migrated only while no JSON file exists, and a saved
 * schedule whose tick lies outside its day is replaced.
 */
package com.ralrofen.progressrenderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class ProgressRendererStoreTest {
    @Test
    void aFileWithOutOfRangeOrMissingValuesLoadsRepaired() {
        // clean and writeConfig come before launch, because the file is read while the entrypoint
        // runs and start would wipe it.
        TestGame.clean();
        TestGame.writeConfig("progress-renderer.json", """
                {"defaults": {"mode": "SIDEWAYS", "fixedTime": 99999, "randomStart": -5, "dayInterval": 0, "filenamePrefix": "a/b:c"},
                 "profiles": {"": {}, "gone": null}}
                """);
        TestGame.launch();

        ProgressRendererSettings defaults = ProgressRendererClient.editableSettings(null);
        // The unknown mode SIDEWAYS falls back to RANDOM, and 99999 is clamped to 23999, the last
        // tick of a day.
        assertEquals(ProgressRendererSettings.CaptureMode.RANDOM, defaults.mode());
        assertEquals(23_999, defaults.fixedTime());
        // -5 rises to 0, the interval 0 rises to 1, a/b:c loses its slash and colon, and the
        // missing notifications value comes out true. The odd profile entries do not stop the
        // load.
        assertEquals(0, defaults.randomStart());
        assertEquals(1, defaults.dayInterval());
        assertEquals("abc", defaults.filenamePrefix());
        assertTrue(defaults.notifications());
    }

    @Test
    void withNoJsonFileTheOldPropertiesFileIsMigratedOnceAndSavedAsJson() {
        TestGame.clean();
        TestGame.writeConfig("daily-screenshot.properties", "mode=fixed\nfixedTime=1234\nnotifications=false\n");
        TestGame.launch();
        // The first launch writes the migrated settings as JSON.
        assertTrue(Files.isRegularFile(TestGame.DIRECTORY.resolve("config/progress-renderer.json")));

        TestGame.writeConfig("daily-screenshot.properties", "mode=random\nfixedTime=4321\n");
        TestGame.launch();
        ProgressRendererSettings defaults = ProgressRendererClient.editableSettings(null);
        // The second launch ignores the changed properties and keeps FIXED, 1234 and false from
        // the JSON.
        assertEquals(ProgressRendererSettings.CaptureMode.FIXED, defaults.mode());
        assertEquals(1_234, defaults.fixedTime());
        assertFalse(defaults.notifications());
    }

    @Test
    void aStoredScheduleThatDoesNotFitItsDayIsDropped() {
        Minecraft minecraft = TestGame.start();
        minecraft.join(TestGame.world("Alpha"), null);
        // The key comes from a first game on the same folder, so it matches the key the relaunched
        // game computes.
        String key = ProgressRendererClient.currentContext(minecraft).key();
        // This overwrites the JSON the first game wrote. Tick 10 lies in day 0, not in day 5,
        // which spans 120000 to 143999.
        TestGame.writeConfig("progress-renderer.json", """
                {"profiles": {"%s": {"settings": {"mode": "FIXED", "fixedTime": 500},
                                      "state": {"scheduledDay": 5, "scheduledTick": 10}}}}
                """.formatted(key));

        minecraft = TestGame.launch();
        minecraft.join(TestGame.world("Alpha"), null);
        minecraft.tick();
        ProgressRendererContext context = ProgressRendererClient.currentContext(minecraft);
        assertEquals(0, TestGame.state(context).get("scheduledDay").getAsLong());
        // After the stored schedule is dropped, the next tick schedules the fixed time 500 on day
        // 0.
        assertEquals(500, TestGame.state(context).get("scheduledTick").getAsLong());
    }
}
