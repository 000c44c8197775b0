/*
 * Holds one profile's capture options and keeps them in range. The setters clamp or clean each
 * value, and normalize() does the same for values Gson writes straight into the fields when
 * loading. Times are ticks within a 24000-tick day, and copy() gives an independent instance so
 * edits and armed captures do not share state.
 */
package com.ralrofen.progressrenderer;

import java.util.Locale;

/**
 * User-configurable screenshot settings for a Minecraft day.
 */
public final class ProgressRendererSettings {
    /**
     * Ticks per in-game day; every time setting lies in 0..23999.
     */
    public static final int DAY_LENGTH = 24_000;
    public static final int MAX_DAY_INTERVAL = 30;
    public static final int MAX_PREFIX_LENGTH = 32;

    /**
     * Equal randomStart and randomEnd, as here, let the random pick cover the whole day.
     */
    private CaptureMode mode = CaptureMode.RANDOM;
    private int fixedTime = 6_000;
    private int randomStart = 0;
    private int randomEnd = 0;
    private int dayInterval = 1;
    private boolean hideHud = false;
    private boolean notifications = true;
    private String filenamePrefix = "progress_";

    /**
     * Field-by-field copy; the String and enum values are immutable, so sharing them ties nothing
     * together.
     */
    public ProgressRendererSettings copy() {
        ProgressRendererSettings settings = new ProgressRendererSettings();
        settings.mode = mode;
        settings.fixedTime = fixedTime;
        settings.randomStart = randomStart;
        settings.randomEnd = randomEnd;
        settings.dayInterval = dayInterval;
        settings.hideHud = hideHud;
        settings.notifications = notifications;
        settings.filenamePrefix = filenamePrefix;
        return settings;
    }

    /**
     * Clamps values that bypassed the setters; a null mode, possible after loading, becomes
     * RANDOM.
     */
    void normalize() {
        mode = mode == null ? CaptureMode.RANDOM : mode;
        fixedTime = clampTime(fixedTime);
        randomStart = clampTime(randomStart);
        randomEnd = clampTime(randomEnd);
        // The interval lies in 1..30 days; 0 or less becomes 1.
        dayInterval = Math.max(1, Math.min(MAX_DAY_INTERVAL, dayInterval));
        filenamePrefix = sanitizePrefix(filenamePrefix);
    }

    public CaptureMode mode() {
        return mode;
    }

    public void setMode(CaptureMode mode) {
        this.mode = mode == null ? CaptureMode.RANDOM : mode;
    }

    public int fixedTime() {
        return fixedTime;
    }

    public void setFixedTime(int fixedTime) {
        this.fixedTime = clampTime(fixedTime);
    }

    public int randomStart() {
        return randomStart;
    }

    public void setRandomStart(int randomStart) {
        this.randomStart = clampTime(randomStart);
    }

    public int randomEnd() {
        return randomEnd;
    }

    public void setRandomEnd(int randomEnd) {
        this.randomEnd = clampTime(randomEnd);
    }

    public int dayInterval() {
        return dayInterval;
    }

    public void setDayInterval(int dayInterval) {
        this.dayInterval = Math.max(1, Math.min(MAX_DAY_INTERVAL, dayInterval));
    }

    public boolean hideHud() {
        return hideHud;
    }

    public void setHideHud(boolean hideHud) {
        this.hideHud = hideHud;
    }

    public boolean notifications() {
        return notifications;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    public String filenamePrefix() {
        return filenamePrefix;
    }

    public void setFilenamePrefix(String filenamePrefix) {
        this.filenamePrefix = sanitizePrefix(filenamePrefix);
    }

    /**
     * Keeps at most 32 accepted characters, dropping control characters and \ / : * ? " < > |,
     * then trims whitespace, so " a/b? " becomes "ab". The cap applies before trimming, so the
     * result can be shorter than 32; null gives the default prefix.
     */
    public static String sanitizePrefix(String input) {
        if (input == null) {
            return "progress_";
        }
        StringBuilder cleaned = new StringBuilder(Math.min(input.length(), MAX_PREFIX_LENGTH));
        for (int i = 0; i < input.length() && cleaned.length() < MAX_PREFIX_LENGTH; ++i) {
            char character = input.charAt(i);
            if (character >= 32 && "\\/:*?\"<>|".indexOf(character) < 0) {
                cleaned.append(character);
            }
        }
        return cleaned.toString().strip();
    }

    /**
     * Clamps to a tick within one day: 24000 becomes 23999 and -5 becomes 0.
     */
    private static int clampTime(int time) {
        return Math.max(0, Math.min(DAY_LENGTH - 1, time));
    }

    public enum CaptureMode {
        RANDOM("progress_renderer.mode.random"),
        FIXED("progress_renderer.mode.fixed");

        private final String translationKey;

        CaptureMode(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }

        /**
         * Case-insensitive, so "fixed" gives FIXED; null or an unknown name gives RANDOM.
         */
        static CaptureMode parse(String value) {
            if (value == null) {
                return RANDOM;
            }
            try {
                return valueOf(value.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return RANDOM;
            }
        }
    }
}
