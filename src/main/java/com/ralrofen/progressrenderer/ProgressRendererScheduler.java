/*
 * Decides when to take a screenshot for the current world profile, once a day or every few days,
 * and takes it. On each call, tick() either finishes an armed capture or refreshes the profile's
 * stored schedule through computeSchedule, and it arms a capture once the overworld clock reaches
 * the scheduled tick. Arming hides the HUD if asked and keeps the prior hideGui value. The grab
 * waits until frameRendered() reports a frame drawn with no screen open; completePending then
 * writes the file, marks the day captured, restores the HUD and reopens any screen. The pending
 * capture and the active profile key are the mutable state shared between the tick and render
 * calls.
 */
package com.ralrofen.progressrenderer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.random.RandomGenerator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class ProgressRendererScheduler {
    /**
     * 100 ticks, five seconds at the game's 20 ticks per second; the least lead a random pick for
     * the current day gets, so a capture does not fire the moment a schedule is made.
     */
    private static final int MIN_RANDOM_DELAY = 20 * 5;
    /**
     * 1200 ticks (one minute) of lead, used instead when the stored schedule belonged to an
     * earlier day, so rejoining after a missed day does not capture at once.
     */
    private static final int MISSED_DAY_RANDOM_GRACE = 20 * 60;
    /**
     * The millisecond timestamp keeps names under one prefix distinct; uniqueFilename adds a
     * counter when even that collides.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss.SSS", Locale.ROOT);
    /**
     * One shared id, so addOrUpdate replaces the toast on screen instead of stacking another for
     * each screenshot.
     */
    private static final SystemToast.SystemToastId TOAST_ID = new SystemToast.SystemToastId(5_000L);

    private final ProgressRendererStore store;
    /**
     * The armed capture waiting for a clean frame, or null; at most one exists, and both paths
     * that drop it restore hideGui.
     */
    private PendingCapture pending;
    /**
     * Key of the profile the loop last ran for; a change cancels the armed capture so a shot armed
     * under one profile is not taken under another.
     */
    private String activeProfileKey;

    ProgressRendererScheduler(ProgressRendererStore store) {
        this.store = store;
    }

    void tick(Minecraft minecraft) {
        ProgressRendererContext context = ProgressRendererContext.current(minecraft);
        // With no context or player there is nothing to capture; clearing the key makes the next
        // profile count as a change.
        if (context == null || minecraft.player == null) {
            cancelPending(minecraft);
            activeProfileKey = null;
            return;
        }
        if (!context.key().equals(activeProfileKey)) {
            cancelPending(minecraft);
            activeProfileKey = context.key();
        }

        // While a capture is armed, scheduling is skipped; the grab needs no open screen, a
        // focused window and a frame flagged by frameRendered().
        if (pending != null) {
            if (minecraft.screen == null && minecraft.isWindowActive()) {
                if (pending.frameRendered) {
                    completePending(minecraft);
                }
            }
            return;
        }

        // Both the day and the tick of day come from this one absolute value: day = clock / 24000.
        long clock = minecraft.level.getOverworldClockTime();
        ProgressRendererStore.Profile profile = store.profile(context);
        // refreshSchedule returns true only when it wrote a new schedule, so the file is saved
        // only then.
        if (refreshSchedule(profile, clock)) {
            store.save();
        }

        Long scheduledTick = profile.state().scheduledTick();
        // Using >= lets a slot that came due while a menu was open or the window unfocused still
        // fire later the same day; the settings are copied so later edits do not change an armed
        // capture.
        if (scheduledTick != null && clock >= scheduledTick && minecraft.screen == null && minecraft.isWindowActive()) {
            beginCapture(minecraft, context, profile.settings().copy(), profile.state().scheduledDay(), null);
        }
    }

    /**
     * Set from the render path; it only takes effect while a capture is armed. A frame drawn under
     * a menu clears it, so the grab waits for a clean frame after the menu closes.
     */
    void frameRendered() {
        if (pending != null) {
            pending.frameRendered = Minecraft.getInstance().screen == null;
        }
    }

    void reset(Minecraft minecraft) {
        cancelPending(minecraft);
        activeProfileKey = null;
    }

    /**
     * Cancels only when the changed settings belong to the active profile, so an armed shot is not
     * taken with outdated settings; a null context, meaning the global defaults, never cancels.
     */
    void settingsChanged(Minecraft minecraft, ProgressRendererContext changedContext) {
        if (changedContext != null && changedContext.key().equals(activeProfileKey)) {
            cancelPending(minecraft);
        }
    }

    /**
     * A test shot never marks a day as captured. With no world it is grabbed at once from the
     * current frame without hiding the HUD; otherwise it is armed with no day and completePending
     * reopens the given screen.
     */
    void takeTestScreenshot(Minecraft minecraft, ProgressRendererSettings settings, Screen reopenScreen) {
        ProgressRendererSettings snapshot = settings.copy();
        if (minecraft.level == null || minecraft.player == null) {
            capture(minecraft, snapshot, false, null, null);
            return;
        }
        ProgressRendererContext context = ProgressRendererContext.current(minecraft);
        if (context == null) {
            capture(minecraft, snapshot, false, null, null);
            return;
        }
        beginCapture(minecraft, context, snapshot, null, reopenScreen);
        // The screen is closed after arming so it is not in the shot; tick() then waits for a
        // frame drawn with no screen.
        minecraft.setScreen(null);
    }

    /**
     * Refreshes and saves the schedule the way tick() does, then shows the scheduled day and its
     * clock time; for example, tick 54000 gives day 2 at 12:00.
     */
    Component status(Minecraft minecraft, ProgressRendererContext context) {
        if (context == null || minecraft.level == null) {
            return Component.translatable("progress_renderer.status.no_world");
        }
        ProgressRendererStore.Profile profile = store.profile(context);
        if (refreshSchedule(profile, minecraft.level.getOverworldClockTime())) {
            store.save();
        }
        Long day = profile.state().scheduledDay();
        Long tick = profile.state().scheduledTick();
        if (day == null || tick == null) {
            return Component.translatable("progress_renderer.status.no_world");
        }
        return Component.translatable(
                "progress_renderer.status.next",
                day,
                formatClockTime(Math.floorMod(tick, ProgressRendererSettings.DAY_LENGTH))
        );
    }

    /**
     * The current hideGui value is saved before it is changed, so completePending or cancelPending
     * can put it back. A capture already armed is cancelled first, so the HUD it hid is not saved
     * as the original; its slot stays scheduled and arms again later.
     */
    private void beginCapture(Minecraft minecraft, ProgressRendererContext context, ProgressRendererSettings settings, Long scheduledDay, Screen reopenScreen) {
        cancelPending(minecraft);
        boolean originalHideGui = minecraft.options.hideGui;
        if (settings.hideHud()) {
            minecraft.options.hideGui = true;
        }
        pending = new PendingCapture(context, settings, scheduledDay, reopenScreen, originalHideGui);
    }

    private void completePending(Minecraft minecraft) {
        // pending is cleared before grabbing, so a frameRendered() call during the grab cannot
        // touch it and the next tick() goes back to scheduling.
        PendingCapture capture = pending;
        pending = null;
        try {
            capture(
                    minecraft,
                    capture.settings,
                    capture.scheduledDay != null,
                    capture.context,
                    capture.scheduledDay
            );
        } finally {
            // The finally block gives back hideGui and the screen even when an Error escapes
            // capture.
            minecraft.options.hideGui = capture.originalHideGui;
            // Reopening is skipped if the world was left in the meantime.
            if (capture.reopenScreen != null && minecraft.level != null) {
                minecraft.setScreen(capture.reopenScreen);
            }
        }
    }

    private void capture(Minecraft minecraft, ProgressRendererSettings settings, boolean markScheduledCapture, ProgressRendererContext context, Long scheduledDay) {
        try {
            String filename = uniqueFilename(minecraft, settings.filenamePrefix());
            // The result callback is handed to minecraft.execute, so the toast is shown on the
            // client thread.
            Screenshot.grab(minecraft.gameDirectory, filename, minecraft.getMainRenderTarget(), 1,
                    component -> minecraft.execute(() -> showNotification(minecraft, settings, component)));
            // Marks the day captured and picks the next slot at once, so status() and tick() see
            // it without waiting for another refresh.
            if (markScheduledCapture && context != null && scheduledDay != null) {
                ProgressRendererStore.Profile profile = store.profile(context);
                profile.state().complete(scheduledDay);
                if (minecraft.level != null) {
                    refreshSchedule(profile, minecraft.level.getOverworldClockTime());
                }
                store.save();
            }
        } catch (RuntimeException e) {
            System.err.println("[Progress Renderer] Could not capture screenshot: " + e.getMessage());
            if (settings.notifications()) {
                showNotification(minecraft, settings, Component.translatable("progress_renderer.toast.failure"));
            }
        }
    }

    /**
     * Drops an armed capture without a shot and puts hideGui back; the stored schedule is
     * untouched.
     */
    private void cancelPending(Minecraft minecraft) {
        if (pending == null) {
            return;
        }
        PendingCapture capture = pending;
        pending = null;
        minecraft.options.hideGui = capture.originalHideGui;
    }

    private void showNotification(Minecraft minecraft, ProgressRendererSettings settings, Component body) {
        if (!settings.notifications()) {
            return;
        }
        SystemToast.addOrUpdate(minecraft.getToastManager(), TOAST_ID, Component.translatable("progress_renderer.toast.title"), body);
    }

    /**
     * Checks gameDirectory/screenshots; if base.png exists it tries base_2.png, then base_3.png,
     * until a name is free.
     */
    private static String uniqueFilename(Minecraft minecraft, String prefix) {
        String base = ProgressRendererSettings.sanitizePrefix(prefix) + FILE_TIME.format(LocalDateTime.now());
        Path directory = minecraft.gameDirectory.toPath().resolve("screenshots");
        String filename = base + ".png";
        int suffix = 2;
        while (Files.exists(directory.resolve(filename))) {
            filename = base + "_" + suffix + ".png";
            ++suffix;
        }
        return filename;
    }

    /**
     * Ensures the profile holds a schedule for today or later. A schedule from an earlier day is
     * replaced using the longer grace; one for today is kept even if its tick has passed, so
     * tick() still fires it. Returns true when it set a new schedule.
     */
    private static boolean refreshSchedule(ProgressRendererStore.Profile profile, long clock) {
        ProgressRendererStore.CaptureState state = profile.state();
        boolean missedScheduledDay = scheduleIsFromPreviousDay(state.scheduledDay(), clock);
        if (missedScheduledDay) {
            state.clearSchedule();
        }
        if (state.scheduledDay() != null && state.scheduledTick() != null) {
            return false;
        }
        int minimumDelay = missedScheduledDay ? MISSED_DAY_RANDOM_GRACE : MIN_RANDOM_DELAY;
        Schedule schedule = computeSchedule(profile.settings(), state.lastCapturedDay(), clock, RandomGenerator.getDefault(), minimumDelay);
        state.setSchedule(schedule.day(), schedule.tick());
        return true;
    }

    /**
     * True when the stored day is before the clock's day; for example, day 2 at clock 72000 (day
     * 3).
     */
    static boolean scheduleIsFromPreviousDay(Long scheduledDay, long clock) {
        return scheduledDay != null && scheduledDay < Math.floorDiv(clock, ProgressRendererSettings.DAY_LENGTH);
    }

    /**
     * Overload with the default 100-tick lead.
     */
    static Schedule computeSchedule(ProgressRendererSettings settings, Long lastCapturedDay, long clock, RandomGenerator random) {
        return computeSchedule(settings, lastCapturedDay, clock, random, MIN_RANDOM_DELAY);
    }

    static Schedule computeSchedule(ProgressRendererSettings settings, Long lastCapturedDay, long clock, RandomGenerator random, int minimumDelay) {
        // floorDiv and floorMod keep a negative clock in range: clock -1 gives day -1, tick 23999.
        long currentDay = Math.floorDiv(clock, ProgressRendererSettings.DAY_LENGTH);
        int tickOfDay = Math.floorMod(clock, ProgressRendererSettings.DAY_LENGTH);
        // Never earlier than today: with the last capture on day 5 and an interval of 2 the target
        // is day 7, or today if day 7 has already passed.
        long targetDay = lastCapturedDay == null
                ? currentDay
                : Math.max(currentDay, lastCapturedDay + settings.dayInterval());

        // Fixed mode ignores minimumDelay. If today's time is now or has passed, the target moves
        // to tomorrow; for example, clock 30000 (day 1, tick 6000) with fixedTime 6000 gives day
        // 2, tick 54000.
        if (settings.mode() == ProgressRendererSettings.CaptureMode.FIXED) {
            int fixedTime = settings.fixedTime();
            if (targetDay == currentDay && fixedTime <= tickOfDay) {
                ++targetDay;
            }
            return new Schedule(targetDay, targetDay * ProgressRendererSettings.DAY_LENGTH + fixedTime);
        }

        // A future target day may use its whole window from tick 0, while today starts after the
        // lead; for example, tick 23950 plus 100 passes the day's end, so the target becomes the
        // next day from 0.
        int begin = targetDay == currentDay ? tickOfDay + Math.max(0, minimumDelay) : 0;
        if (begin >= ProgressRendererSettings.DAY_LENGTH) {
            ++targetDay;
            begin = 0;
        }

        // -1 means nothing of the window is left today; from tick 0 the window is never empty for
        // clamped settings, so the retry yields a time.
        int sampled = chooseRandomTime(settings, begin, random);
        if (sampled < 0) {
            ++targetDay;
            sampled = chooseRandomTime(settings, 0, random);
        }
        return new Schedule(targetDay, targetDay * ProgressRendererSettings.DAY_LENGTH + sampled);
    }

    /**
     * Equal start and end mean the whole day, and a start after the end wraps; for example, 18000
     * to 6000 gives [0,6000) and [18000,24000). The end tick is exclusive.
     */
    private static int chooseRandomTime(ProgressRendererSettings settings, int begin, RandomGenerator random) {
        int start = settings.randomStart();
        int end = settings.randomEnd();
        if (start == end) {
            return randomInIntervals(new int[][] {{0, ProgressRendererSettings.DAY_LENGTH}}, begin, random);
        }
        if (start < end) {
            return randomInIntervals(new int[][] {{start, end}}, begin, random);
        }
        // The window wraps past the end of the day.
        return randomInIntervals(new int[][] {{0, end}, {start, ProgressRendererSettings.DAY_LENGTH}}, begin, random);
    }

    /**
     * Picks a tick uniformly over the half-open intervals cut at begin. With the wrap example and
     * begin 10100 only [18000,24000) remains, so the total is 6000 and selected 250 returns 18250.
     */
    private static int randomInIntervals(int[][] intervals, int begin, RandomGenerator random) {
        int total = 0;
        for (int[] interval : intervals) {
            total += Math.max(0, interval[1] - Math.max(interval[0], begin));
        }
        if (total == 0) {
            return -1;
        }
        int selected = random.nextInt(total);
        for (int[] interval : intervals) {
            int from = Math.max(interval[0], begin);
            int length = Math.max(0, interval[1] - from);
            if (selected < length) {
                return from + selected;
            }
            selected -= length;
        }
        // Not reached, since selected is below the sum of the same lengths.
        throw new IllegalStateException("Random window selection was out of range");
    }

    /**
     * 1000 ticks per hour: 6000 gives 720 minutes, 12:00, and 18000 gives 1440 % 1440, 00:00.
     */
    static String formatClockTime(int tickOfDay) {
        // Tick 0 corresponds to 06:00.
        int totalMinutes = (tickOfDay * 1440 / ProgressRendererSettings.DAY_LENGTH + 360) % 1440;
        return String.format(Locale.ROOT, "%02d:%02d", totalMinutes / 60, totalMinutes % 60);
    }

    /**
     * As built by computeSchedule with clamped settings, day * 24000 <= tick < (day + 1) * 24000.
     */
    record Schedule(long day, long tick) {
    }

    /**
     * One armed capture: a settings copy, the day it counts for (null for a test shot), the screen
     * to reopen and the hideGui value to restore.
     */
    private static final class PendingCapture {
        private final ProgressRendererContext context;
        private final ProgressRendererSettings settings;
        private final Long scheduledDay;
        private final Screen reopenScreen;
        private final boolean originalHideGui;
        /**
         * Set by frameRendered(); true only if the latest frame drawn since arming had no screen
         * open.
         */
        private boolean frameRendered;

        private PendingCapture(ProgressRendererContext context, ProgressRendererSettings settings, Long scheduledDay, Screen reopenScreen, boolean originalHideGui) {
            this.context = context;
            this.settings = settings;
            this.scheduledDay = scheduledDay;
            this.reopenScreen = reopenScreen;
            this.originalHideGui = originalHideGui;
        }
    }
}
