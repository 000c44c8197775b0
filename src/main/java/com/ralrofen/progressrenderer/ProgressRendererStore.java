/*
 * Keeps all settings and capture progress in one JSON document in the loader's config folder:
 * global defaults plus one profile per context key, each with its own settings and capture state.
 * load() reads that file, or starts fresh and imports three values from an older properties file
 * if one exists. save() normalizes the document and replaces the file through a temporary copy.
 * Profiles are created on first lookup from a copy of the defaults; callers change profiles and
 * states in place and must call save() to persist them.
 */
package com.ralrofen.progressrenderer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

final class ProgressRendererStore {
    /**
     * normalize() writes this into every saved document.
     */
    private static final int CONFIG_VERSION = 1;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
            .resolve("progress-renderer.json");
    private static final Path LEGACY_CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
            .resolve("daily-screenshot.properties");

    /**
     * The single in-memory document; each Profile and CaptureState handed out points into it.
     */
    private Document document;

    private ProgressRendererStore(Document document) {
        this.document = document;
        normalize();
    }

    static ProgressRendererStore load() {
        // When the JSON file exists, the legacy file is not read. A read or parse error is logged
        // and falls through to fresh defaults; if the legacy file exists, those are then saved
        // over the unreadable file.
        if (Files.isRegularFile(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                Document loaded = GSON.fromJson(reader, Document.class);
                // Gson returns null for an empty file, which is treated as a new document.
                return new ProgressRendererStore(loaded == null ? new Document() : loaded);
            } catch (IOException | JsonParseException e) {
                System.err.println("[Progress Renderer] Could not load settings: " + e.getMessage());
            }
        }

        ProgressRendererStore store = new ProgressRendererStore(new Document());
        if (Files.isRegularFile(LEGACY_CONFIG_PATH)) {
            store.migrateLegacySettings();
            store.save();
        }
        return store;
    }

    /**
     * A detached copy for editing; changes reach the store only through applySettings.
     */
    ProgressRendererSettings editableSettings(ProgressRendererContext context) {
        return settings(context).copy();
    }

    ProgressRendererSettings settings(ProgressRendererContext context) {
        // A null context means the global defaults, returned live rather than copied.
        return context == null ? document.defaults : profile(context).settings;
    }

    Profile profile(ProgressRendererContext context) {
        // Creates a profile on first use, seeded from a copy of the current defaults so later
        // default changes do not reach it; nothing is saved here.
        return document.profiles.computeIfAbsent(context.key(), ignored -> new Profile(document.defaults.copy()));
    }

    /**
     * Stores a normalized copy, so the caller's object stays separate. For a profile the schedule
     * is cleared so the next refresh picks a time under the new settings, while lastCapturedDay is
     * kept.
     */
    void applySettings(ProgressRendererContext context, ProgressRendererSettings settings) {
        ProgressRendererSettings replacement = settings.copy();
        replacement.normalize();
        if (context == null) {
            document.defaults = replacement;
        } else {
            Profile profile = profile(context);
            profile.settings = replacement;
            profile.state.clearSchedule();
        }
        save();
    }

    void resetSettings(ProgressRendererContext context) {
        if (context == null) {
            // Only the defaults are replaced; existing profiles keep their own settings.
            document.defaults = new ProgressRendererSettings();
            save();
        } else {
            // The capture history stays, so a day already captured is not captured again.
            applySettings(context, document.defaults);
        }
    }

    /**
     * Normalizes first, so the file holds only clamped values. Writing to a .tmp sibling and then
     * moving it means a failed write leaves the previous file in place. The atomic move is tried
     * first, and a plain replace is used where the file system lacks it. On an IOException the
     * error is logged and the temporary file removed.
     */
    void save() {
        normalize();
        Path temporary = CONFIG_PATH.resolveSibling(CONFIG_PATH.getFileName() + ".tmp");
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
                GSON.toJson(document, writer);
            }
            try {
                Files.move(temporary, CONFIG_PATH, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temporary, CONFIG_PATH, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            System.err.println("[Progress Renderer] Could not save settings: " + e.getMessage());
            try {
                Files.deleteIfExists(temporary);
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Repairs the document as Gson may leave it: missing parts are created, and entries with a
     * null or blank key or a null profile are removed. The defaults are normalized before the
     * profiles, so a profile lacking settings copies clamped values.
     */
    private void normalize() {
        if (document == null) {
            document = new Document();
        }
        document.version = CONFIG_VERSION;
        if (document.defaults == null) {
            document.defaults = new ProgressRendererSettings();
        }
        document.defaults.normalize();
        if (document.profiles == null) {
            document.profiles = new LinkedHashMap<>();
        }
        var iterator = document.profiles.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null) {
                iterator.remove();
                continue;
            }
            entry.getValue().normalize(document.defaults);
        }
    }

    /**
     * Imports only mode, fixedTime and notifications into the defaults, and the setters clamp
     * them. A missing or non-numeric fixedTime keeps 6000; notifications is true when absent and
     * false for any value other than "true" in any case.
     */
    private void migrateLegacySettings() {
        Properties legacy = new Properties();
        try (Reader reader = Files.newBufferedReader(LEGACY_CONFIG_PATH, StandardCharsets.UTF_8)) {
            legacy.load(reader);
            document.defaults.setMode(ProgressRendererSettings.CaptureMode.parse(legacy.getProperty("mode")));
            document.defaults.setFixedTime(parseInt(legacy.getProperty("fixedTime"), document.defaults.fixedTime()));
            document.defaults.setNotifications(Boolean.parseBoolean(legacy.getProperty("notifications", "true")));
            System.out.println("[Progress Renderer] Migrated Daily Screenshot settings.");
        } catch (IOException e) {
            System.err.println("[Progress Renderer] Could not migrate Daily Screenshot settings: " + e.getMessage());
        }
    }

    /**
     * Also covers a missing key, since Integer.parseInt(null) throws NumberFormatException.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Entry for one context; the no-argument constructor serves Gson, which may leave settings
     * null until normalize fills them.
     */
    static final class Profile {
        private ProgressRendererSettings settings;
        private CaptureState state = new CaptureState();

        private Profile() {
        }

        private Profile(ProgressRendererSettings settings) {
            this.settings = settings;
        }

        ProgressRendererSettings settings() {
            return settings;
        }

        CaptureState state() {
            return state;
        }

        private void normalize(ProgressRendererSettings defaults) {
            if (settings == null) {
                settings = defaults.copy();
            }
            settings.normalize();
            if (state == null) {
                state = new CaptureState();
            }
            state.normalize();
        }
    }

    /**
     * Schedule and capture history of one profile in absolute ticks and day numbers; scheduledDay
     * and scheduledTick are set and cleared together.
     */
    static final class CaptureState {
        private Long lastCapturedDay;
        private Long scheduledDay;
        private Long scheduledTick;

        Long lastCapturedDay() {
            return lastCapturedDay;
        }

        Long scheduledDay() {
            return scheduledDay;
        }

        Long scheduledTick() {
            return scheduledTick;
        }

        void setSchedule(long day, long tick) {
            scheduledDay = day;
            scheduledTick = tick;
        }

        void complete(long day) {
            // Keeps the highest day, so completing an older day never moves the history back: with
            // a last day of 7, complete(5) leaves 7.
            lastCapturedDay = lastCapturedDay == null ? day : Math.max(lastCapturedDay, day);
            clearSchedule();
        }

        void clearSchedule() {
            scheduledDay = null;
            scheduledTick = null;
        }

        /**
         * Drops a stored schedule that is half set, whose tick lies outside its day, or whose day
         * is not after the last captured day; for example, day 3 with tick 100000 (day 4) is
         * cleared.
         */
        private void normalize() {
            if (scheduledDay == null || scheduledTick == null) {
                clearSchedule();
                return;
            }
            if (Math.floorDiv(scheduledTick, ProgressRendererSettings.DAY_LENGTH) != scheduledDay
                    || lastCapturedDay != null && scheduledDay <= lastCapturedDay) {
                clearSchedule();
            }
        }
    }

    /**
     * Shape of the JSON file; the field names become its keys.
     */
    private static final class Document {
        private int version = CONFIG_VERSION;
        private ProgressRendererSettings defaults = new ProgressRendererSettings();
        private Map<String, Profile> profiles = new LinkedHashMap<>();
    }
}
