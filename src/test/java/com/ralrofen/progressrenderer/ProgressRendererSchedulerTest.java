/*
 * Tests the scheduler's day-and-tick arithmetic directly through computeSchedule with a chosen
 * random offset, and end to end through TestGame. The end-to-end tests cover a capture that waits
 * for a frame with no screen open, a file name that gets a free suffix, and a missed slot that is
 * replaced. Days are 24000 ticks long, and a clock tick is formatted as a time of day that starts
 * at 06:00.
 */
package com.ralrofen.progressrenderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.random.RandomGenerator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;

import org.junit.jupiter.api.Test;

class ProgressRendererSchedulerTest {
    private static final ProgressRendererSettings.CaptureMode FIXED = ProgressRendererSettings.CaptureMode.FIXED;

    /**
     * Always picks the given offset into the window.
     */
    private static RandomGenerator pick(int offset) {
        // RandomGenerator only needs nextLong. nextInt(bound) is overridden as well, so a bounded
        // pick returns the offset unchanged whatever the bound, and the caller must keep the
        // offset below it.
        return new RandomGenerator() {
            @Override
            public long nextLong() {
                return offset;
            }

            @Override
            public int nextInt(int bound) {
                return offset;
            }
        };
    }

    /**
     * One value fills both fixedTime and randomStart, so each test sets whichever one its mode
     * reads. The end value is only used by RANDOM.
     */
    private static ProgressRendererSettings settings(ProgressRendererSettings.CaptureMode mode, int fixedOrStart, int end, int interval) {
        ProgressRendererSettings settings = new ProgressRendererSettings();
        settings.setMode(mode);
        settings.setFixedTime(fixedOrStart);
        settings.setRandomStart(fixedOrStart);
        settings.setRandomEnd(end);
        settings.setDayInterval(interval);
        return settings;
    }

    @Test
    void scheduledCaptureWaitsForACleanFrameThenRecordsTheDayAndSchedulesTheNext() {
        Minecraft minecraft = TestGame.start();
        minecraft.join(TestGame.world("Alpha"), null);
        ProgressRendererContext context = ProgressRendererClient.currentContext(minecraft);
        ProgressRendererSettings settings = settings(FIXED, 100, 0, 2);
        settings.setHideHud(true);
        settings.setFilenamePrefix("alpha_");
        ProgressRendererClient.applySettings(minecraft, context, settings);

        // Ticking stops at clock 100 with the capture armed and the HUD hidden.
        TestGame.tickTo(minecraft, 100);
        assertTrue(minecraft.options.hideGui);
        minecraft.tick();
        TestGame.pressJ(minecraft);
        minecraft.renderLevel();
        minecraft.tick();
        // The frame drawn while the J screen is open is not used, so nothing is saved until the
        // screen is closed and another frame is drawn.
        assertEquals(List.of(), TestGame.screenshots());
        minecraft.screen.onClose();
        minecraft.renderLevel();
        minecraft.tick();

        List<String> files = TestGame.screenshots();
        assertEquals(1, files.size());
        // The name is the prefix, then the date and time to the millisecond in
        // yyyy-MM-dd_HH.mm.ss.SSS form, then .png.
        assertTrue(files.get(0).matches("alpha_\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d{3}\\.png"), files.get(0));
        assertFalse(minecraft.options.hideGui);
        SystemToast toast = minecraft.getToastManager().toasts().get(0);
        assertEquals("Progress Renderer", toast.title.getString());
        assertEquals("Saved screenshot as " + files.get(0), toast.body.getString());
        JsonObject state = TestGame.state(context);
        assertEquals(0, state.get("lastCapturedDay").getAsLong());
        assertEquals(2, state.get("scheduledDay").getAsLong());
        // Day 0 was captured with an interval of 2, so the next slot is day 2 at 2 × 24000 + 100 =
        // 48100.
        assertEquals(2 * 24_000 + 100, state.get("scheduledTick").getAsLong());
    }

    @Test
    void fixedTimeAlreadyPassedOrExactlyNowMovesToTomorrowAndIntervalsCountFromTheLastCapturedDay() {
        ProgressRendererSettings fixed = settings(FIXED, 6_000, 0, 3);
        // Clock 5999 is still before 6000, so the slot is today. At exactly 6000 it moves to day 1
        // at 24000 + 6000 = 30000.
        assertEquals(new ProgressRendererScheduler.Schedule(0, 6_000),
                ProgressRendererScheduler.computeSchedule(fixed, null, 5_999, pick(0)));
        assertEquals(new ProgressRendererScheduler.Schedule(1, 30_000),
                ProgressRendererScheduler.computeSchedule(fixed, null, 6_000, pick(0)));
        // Last captured day 10 plus an interval of 3 gives day 13 (13 × 24000 + 6000 = 318000),
        // even though the clock is already on day 11. On day 20 the slot is 20 × 24000 + 6000 =
        // 486000.
        assertEquals(new ProgressRendererScheduler.Schedule(13, 13 * 24_000 + 6_000),
                ProgressRendererScheduler.computeSchedule(fixed, 10L, 11 * 24_000 + 7_000, pick(0)));
        // A day interval already over still captures today, not in the past.
        assertEquals(new ProgressRendererScheduler.Schedule(20, 20 * 24_000 + 6_000),
                ProgressRendererScheduler.computeSchedule(fixed, 10L, 20 * 24_000, pick(0)));
    }

    @Test
    void randomWindowWrapsPastMidnightAndStartsNoSoonerThanTheDelay() {
        ProgressRendererSettings wrapping = settings(ProgressRendererSettings.CaptureMode.RANDOM, 20_000, 4_000, 1);
        // From clock 0 the window is [100, 4000) then [20000, 24000): 3900 + 4000 ticks.
        assertEquals(100, ProgressRendererScheduler.computeSchedule(wrapping, null, 0, pick(0)).tick());
        // Offsets 0 to 3899 cover [100, 4000), so offset 3900 is the evening's first tick at
        // 20000. Offset 7899, the last of 3900 + 4000 = 7900, is 23999.
        assertEquals(20_000, ProgressRendererScheduler.computeSchedule(wrapping, null, 0, pick(3_900)).tick());
        assertEquals(23_999, ProgressRendererScheduler.computeSchedule(wrapping, null, 0, pick(7_899)).tick());
        // A future day uses its whole window.
        assertEquals(24_000, ProgressRendererScheduler.computeSchedule(wrapping, 0L, 0, pick(0)).tick());
    }

    @Test
    void noTimeLeftTodayMovesToTomorrowsWindow() {
        ProgressRendererSettings window = settings(ProgressRendererSettings.CaptureMode.RANDOM, 1_000, 2_000, 1);
        // The window [1000, 2000) is already over at 5000, so the slot moves to day 1 at 24000 +
        // 1000 = 25000.
        assertEquals(new ProgressRendererScheduler.Schedule(1, 25_000),
                ProgressRendererScheduler.computeSchedule(window, null, 5_000, pick(0)));
        ProgressRendererSettings wholeDay = settings(ProgressRendererSettings.CaptureMode.RANDOM, 0, 0, 1);
        // Start equal to end covers the whole day. At 23950 only 50 ticks are left, fewer than the
        // 100-tick delay, so the first slot is day 1's first tick, 24000.
        assertEquals(new ProgressRendererScheduler.Schedule(1, 24_000),
                ProgressRendererScheduler.computeSchedule(wholeDay, null, 23_950, pick(0)));
    }

    @Test
    void negativeClocksBelongToNegativeDays() {
        // Clock -1 falls in day -1 (-24000 + 23999), so day -1 is not earlier than it. Clock 0 is
        // in day 0, and clock -1 is later than day -2.
        assertFalse(ProgressRendererScheduler.scheduleIsFromPreviousDay(-1L, -1));
        assertTrue(ProgressRendererScheduler.scheduleIsFromPreviousDay(-1L, 0));
        assertTrue(ProgressRendererScheduler.scheduleIsFromPreviousDay(-2L, -1));
        // Day -1's 6000 is -18000, long before clock -1, so the slot moves to day 0 at 6000.
        assertEquals(new ProgressRendererScheduler.Schedule(0, 6_000),
                ProgressRendererScheduler.computeSchedule(settings(FIXED, 6_000, 0, 1), null, -1, pick(0)));
    }

    @Test
    void aMissedDaysSlotIsDroppedAndReplacedAfterTheLongerGrace() {
        Minecraft minecraft = TestGame.start();
        minecraft.join(TestGame.world("Alpha"), null);
        ProgressRendererContext context = ProgressRendererClient.currentContext(minecraft);
        // The window ends one tick after the grace would, so only the grace can land on it.
        ProgressRendererClient.applySettings(minecraft, context,
                settings(ProgressRendererSettings.CaptureMode.RANDOM, 0, 1_251, 1));
        minecraft.tick();
        // The first tick schedules day 0 in the window [0, 1251).
        assertEquals(0, TestGame.state(context).get("scheduledDay").getAsLong());

        minecraft.level.overworldClockTime = 24_049;
        minecraft.tick();
        // The jump to 24049 misses day 0's slot. With offset 0 the earliest allowed tick is taken,
        // yet it is 24000 + 1250, the window's last tick, rather than a plain delay after the
        // clock, so the longer grace applies. The missed slot gives no shot.
        assertEquals(24_000 + 1_250, TestGame.state(context).get("scheduledTick").getAsLong());
        assertEquals(List.of(), TestGame.screenshots());
    }

    @Test
    void aTakenFileNameGetsTheNextFreeSuffix() throws IOException {
        Minecraft minecraft = TestGame.start();
        // Every name the next two seconds could give is taken, and so is its _2.
        Path directory = Files.createDirectories(TestGame.DIRECTORY.resolve("screenshots"));
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss.SSS", Locale.ROOT);
        LocalDateTime now = LocalDateTime.now();
        // Names are built from the time at test start. The shot must be taken within these 2000
        // milliseconds for its names to collide with the 4000 files made here.
        for (int millis = 0; millis < 2_000; ++millis) {
            String base = "progress_" + format.format(now.plusNanos(millis * 1_000_000L));
            Files.createFile(directory.resolve(base + ".png"));
            Files.createFile(directory.resolve(base + "_2.png"));
        }
        ProgressRendererClient.takeTestScreenshot(minecraft, new ProgressRendererSettings(), null);
        List<String> added = TestGame.screenshots().stream().filter(name -> name.endsWith("_3.png")).toList();
        assertEquals(1, added.size());
        // The 4000 placeholders plus the one new _3 file.
        assertEquals(4_001, TestGame.screenshots().size());
    }

    @Test
    void clockTimeStartsAtSixInTheMorning() {
        // At 1000 ticks an hour from 06:00: 6000 is 12:00, and 18000 is 24:00, shown as 00:00.
        // 23999 is 05:59 because the 999 leftover ticks are about 59.9 minutes and the minutes are
        // cut, not rounded.
        assertEquals("06:00", ProgressRendererScheduler.formatClockTime(0));
        assertEquals("12:00", ProgressRendererScheduler.formatClockTime(6_000));
        assertEquals("00:00", ProgressRendererScheduler.formatClockTime(18_000));
        assertEquals("05:59", ProgressRendererScheduler.formatClockTime(23_999));
    }
}
