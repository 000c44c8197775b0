/*
 * Edits a working copy of the capture settings for the current world, or for the defaults when no
 * world is loaded. The constructor fetches the context and that copy through
 * ProgressRendererClient. init lays out a two-column grid whose callbacks write straight into the
 * copy. Done copies the prefix box, passes the copy to applySettings and returns to the parent.
 * Cancel returns without applying, and Reset clears the stored values and opens a fresh screen.
 */
package com.ralrofen.progressrenderer;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public final class ProgressRendererConfigScreen extends Screen {
    private static final int CONTENT_MAX_WIDTH = 320;
    private static final int CONTROL_HEIGHT = 20;
    private static final int COLUMN_GAP = 8;
    /**
     * Time sliders move in steps of 250 ticks, and the 96 steps cover 0 to 95 × 250 = 23750 ticks.
     */
    private static final int TIME_STEP_TICKS = 250;
    private static final int TIME_STEPS = 96;

    private final Screen parent;
    private final ProgressRendererContext context;
    /**
     * The slider getters and setters are bound to the object held here when init ran.
     */
    private ProgressRendererSettings editedSettings;
    private TimeSlider fixedTimeSlider;
    private TimeSlider randomStartSlider;
    private TimeSlider randomEndSlider;
    private EditBox prefixBox;
    /**
     * Computed in init and read by extractRenderState, which draws the prefix label and the status
     * line itself.
     */
    private int prefixLabelY;
    private int statusY;

    public ProgressRendererConfigScreen(Screen parent) {
        super(Component.translatable("progress_renderer.config.title"));
        this.parent = parent;
        context = ProgressRendererClient.currentContext(Minecraft.getInstance());
        editedSettings = ProgressRendererClient.editableSettings(context);
    }

    @Override
    protected void init() {
        // At width 400 this gives contentWidth 320, columnWidth (320 - 8) / 2 = 156, leftX 40 and
        // rightX 204. Subtracting 24 keeps at least a 12-pixel margin on each side of a narrow
        // window.
        int contentWidth = Math.min(CONTENT_MAX_WIDTH, width - 24);
        int columnWidth = (contentWidth - COLUMN_GAP) / 2;
        int leftX = (width - contentWidth) / 2;
        int rightX = leftX + columnWidth + COLUMN_GAP;
        // Centres the rows vertically but never starts above y 28, which keeps clear of the title
        // and scope lines at y 8 and 20. Each later row sits CONTROL_HEIGHT + 4 = 24 pixels below
        // the one before.
        int top = Math.max(28, height / 2 - 82);

        // Cycles through every CaptureMode, and each choice changes which time sliders are active.
        addRenderableWidget(
                CycleButton.builder(
                                (ProgressRendererSettings.CaptureMode mode) ->
                                        Component.translatable(mode.translationKey()),
                                editedSettings.mode())
                        .withValues(ProgressRendererSettings.CaptureMode.values())
                        .create(
                                leftX,
                                top,
                                columnWidth,
                                CONTROL_HEIGHT,
                                Component.translatable("progress_renderer.config.mode"),
                                (button, mode) -> {
                                    editedSettings.setMode(mode);
                                    updateModeControls();
                                }));

        addRenderableWidget(new DayIntervalSlider(rightX, top, columnWidth));

        // The fixed-time slider is active only in FIXED mode. The random start and end sliders are
        // active in every other mode.
        fixedTimeSlider =
                addRenderableWidget(new TimeSlider(
                        leftX,
                        top + (CONTROL_HEIGHT + 4),
                        columnWidth,
                        "progress_renderer.config.fixed_time",
                        editedSettings::fixedTime,
                        editedSettings::setFixedTime));
        randomStartSlider =
                addRenderableWidget(new TimeSlider(
                        rightX,
                        top + (CONTROL_HEIGHT + 4),
                        columnWidth,
                        "progress_renderer.config.random_start",
                        editedSettings::randomStart,
                        editedSettings::setRandomStart));
        randomEndSlider =
                addRenderableWidget(new TimeSlider(
                        leftX,
                        top + 2 * (CONTROL_HEIGHT + 4),
                        columnWidth,
                        "progress_renderer.config.random_end",
                        editedSettings::randomEnd,
                        editedSettings::setRandomEnd));
        Tooltip common =
                Tooltip.create(Component.translatable("progress_renderer.config.random_window.tooltip"));
        randomStartSlider.setTooltip(common);
        randomEndSlider.setTooltip(common);

        addRenderableWidget(
                CycleButton.onOffBuilder(editedSettings.hideHud())
                        .create(
                                rightX,
                                top + 2 * (CONTROL_HEIGHT + 4),
                                columnWidth,
                                CONTROL_HEIGHT,
                                Component.translatable("progress_renderer.config.hide_hud"),
                                (button, value) -> editedSettings.setHideHud(value)));
        addRenderableWidget(
                CycleButton.onOffBuilder(editedSettings.notifications())
                        .create(
                                leftX,
                                top + 3 * (CONTROL_HEIGHT + 4),
                                columnWidth,
                                CONTROL_HEIGHT,
                                Component.translatable("progress_renderer.config.notifications"),
                                (button, value) -> editedSettings.setNotifications(value)));

        // The label is drawn at prefixLabelY and the box sits 9 pixels lower, just under it.
        prefixLabelY = top + 4 * (CONTROL_HEIGHT + 4) + 2;
        prefixBox =
                new EditBox(
                        font,
                        leftX,
                        prefixLabelY + 9,
                        contentWidth,
                        CONTROL_HEIGHT,
                        Component.translatable("progress_renderer.config.filename_prefix"));
        prefixBox.setMaxLength(ProgressRendererSettings.MAX_PREFIX_LENGTH);
        prefixBox.setValue(editedSettings.filenamePrefix());
        prefixBox.setHint(Component.translatable("progress_renderer.config.filename_prefix.hint"));
        prefixBox.setResponder(value -> editedSettings.setFilenamePrefix(value));
        addRenderableWidget(prefixBox);

        // With top 38 the prefix box ends at 165, the status line is at 38 + 120 + 12 = 170, and
        // the Test and Reset row starts at 38 + 144 - 1 = 181.
        statusY = top + 5 * (CONTROL_HEIGHT + 4) + 12;
        int buttonY = top + 6 * (CONTROL_HEIGHT + 4) - 1;
        // The test shot uses the unsaved working copy, so settings can be tried before pressing
        // Done.
        addRenderableWidget(
                Button.builder(
                                Component.translatable("progress_renderer.config.test"),
                                button -> ProgressRendererClient.takeTestScreenshot(minecraft, editedSettings, this))
                        .bounds(leftX, buttonY, columnWidth, CONTROL_HEIGHT)
                        .build());
        // A null context means no world is loaded, so the label names the defaults instead of the
        // current world's profile.
        addRenderableWidget(
                Button.builder(
                                Component.translatable(
                                        context == null
                                                ? "progress_renderer.config.reset_defaults"
                                                : "progress_renderer.config.reset_profile"),
                                button -> resetSettings())
                        .bounds(rightX, buttonY, columnWidth, CONTROL_HEIGHT)
                        .build());

        int doneY = top + 7 * (CONTROL_HEIGHT + 4) - 1;
        addRenderableWidget(
                Button.builder(CommonComponents.GUI_DONE, button -> saveAndClose())
                        .bounds(leftX, doneY, columnWidth, CONTROL_HEIGHT)
                        .build());
        addRenderableWidget(
                Button.builder(CommonComponents.GUI_CANCEL, button -> onClose())
                        .bounds(rightX, doneY, columnWidth, CONTROL_HEIGHT)
                        .build());
        // Runs last because it needs all three sliders assigned. The mode callback also needs
        // them, but it only fires on clicks, after init has finished.
        updateModeControls();
    }

    @Override
    public void extractRenderState(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick) {
        // The text lines are drawn first and the widgets after them through super. The status is
        // fetched on every frame, so it follows the scheduler as it changes.
        graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
        graphics.centeredText(
                font,
                fit(
                        context == null
                                ? Component.translatable("progress_renderer.config.scope.defaults")
                                : Component.translatable(
                                        "progress_renderer.config.scope.world",
                                        context.label())),
                width / 2,
                20,
                0xFFAAAAAA);
        graphics.centeredText(
                font,
                Component.translatable("progress_renderer.config.filename_prefix"),
                width / 2,
                prefixLabelY,
                0xFFAAAAAA);
        graphics.centeredText(
                font,
                fit(ProgressRendererClient.scheduleStatus(minecraft, context)),
                width / 2,
                statusY,
                0xFFAAAAAA);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Cancel lands here and returns to the parent without calling applySettings.
        minecraft.setScreen(parent);
    }

    private void saveAndClose() {
        // Copies the box's current text again so the saved prefix matches what is shown, then
        // applies the copy and leaves.
        editedSettings.setFilenamePrefix(prefixBox.getValue());
        ProgressRendererClient.applySettings(minecraft, context, editedSettings);
        minecraft.setScreen(parent);
    }

    private void resetSettings() {
        // The replacement screen reloads editable settings in its constructor, so every widget
        // shows the reset values.
        ProgressRendererClient.resetSettings(minecraft, context);
        editedSettings = ProgressRendererClient.editableSettings(context);
        minecraft.setScreen(new ProgressRendererConfigScreen(parent));
    }

    private void updateModeControls() {
        boolean fixed = editedSettings.mode() == ProgressRendererSettings.CaptureMode.FIXED;
        fixedTimeSlider.active = fixed;
        randomStartSlider.active = !fixed;
        randomEndSlider.active = !fixed;
    }

    private FormattedCharSequence fit(Component text) {
        // Cuts text to the width left by a 12-pixel margin on each side. Math.max keeps that width
        // at 1 or more when the window is 24 pixels wide or less. getVisualOrder then orders the
        // characters for display.
        FormattedText fitted = font.substrByWidth(text, Math.max(1, width - 24));
        return Language.getInstance().getVisualOrder(fitted);
    }

    /**
     * Maps the slider's 0..1 position onto a tick value read and written through the given getter
     * and setter. The label shows that value as a clock time.
     */
    private final class TimeSlider extends AbstractSliderButton {
        private final String translationKey;
        private final IntSupplier getter;
        private final IntConsumer setter;

        private TimeSlider(
                int x,
                int y,
                int width,
                String translationKey,
                IntSupplier getter,
                IntConsumer setter) {
            super(
                    x,
                    y,
                    width,
                    CONTROL_HEIGHT,
                    Component.empty(),
                    toTimeSliderValue(getter.getAsInt()));
            this.translationKey = translationKey;
            this.getter = getter;
            this.setter = setter;
            // Runs after the fields are assigned because the label needs translationKey and
            // getter.
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable(
                    translationKey,
                    ProgressRendererScheduler.formatClockTime(getter.getAsInt())));
        }

        @Override
        protected void applyValue() {
            // Rounds to the nearest of the 96 steps and snaps the handle onto it. For example,
            // value 0.5 gives round(47.5) = 48, stores 48 × 250 = 12000 ticks and resets value to
            // 48 / 95.
            int step = (int) Math.round(value * (TIME_STEPS - 1));
            setter.accept(step * TIME_STEP_TICKS);
            value = toTimeSliderValue(step * TIME_STEP_TICKS);
            updateMessage();
        }
    }

    // Snaps a tick time to the nearest slider step and maps it to 0..1.
    private static double toTimeSliderValue(int ticks) {
        // For example, 1000 ticks is step 4, giving value 4 / 95. 24000 ticks would be step 96 and
        // is clamped to 95, giving value 1.0.
        int step =
                Math.min(Math.round(ticks / (float) TIME_STEP_TICKS), TIME_STEPS - 1);
        return (double) step / (TIME_STEPS - 1);
    }

    /**
     * Picks a capture interval of 1 to 30 days by splitting the slider's 0..1 range into 29 equal
     * steps.
     */
    private final class DayIntervalSlider extends AbstractSliderButton {
        private DayIntervalSlider(int x, int y, int width) {
            // The starting position is (interval - 1) / 29, so 1 day maps to 0.0 and 30 days to
            // 1.0.
            super(
                    x,
                    y,
                    width,
                    CONTROL_HEIGHT,
                    Component.empty(),
                    (editedSettings.dayInterval() - 1) / 29.0);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable(
                    editedSettings.dayInterval() == 1
                            ? "progress_renderer.config.every_day"
                            : "progress_renderer.config.every_days",
                    editedSettings.dayInterval()));
        }

        @Override
        protected void applyValue() {
            // Value 0.5 gives 1 + round(14.5) = 16 days. The value is then snapped to 15 / 29 so
            // the handle sits on that step.
            int interval =
                    1 + (int) Math.round(value * 29.0);
            editedSettings.setDayInterval(interval);
            value = (interval - 1) / 29.0;
            updateMessage();
        }
    }
}
