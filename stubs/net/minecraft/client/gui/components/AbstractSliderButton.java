// Stand-in for Minecraft's slider: a value from 0 to 1 that the host drags.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /**
     * Host side: drags the handle to a position from 0 to 1, which an inactive slider ignores.
     */
    public void setValue(double value) {
        // Calls applyValue even when the value is unchanged; the game's slider does so only on a
        // change.
        if (!active) {
            return;
        }
        this.value = Math.max(0.0, Math.min(1.0, value));
        applyValue();
        updateMessage();
    }
}
