// Stand-in for Minecraft's GUI drawing: it keeps the text drawn, in order, so the host can read a
// screen instead of seeing it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class GuiGraphicsExtractor {
    private final List<String> text = new ArrayList<>();

    public void centeredText(Font font, Component text, int x, int y, int color) {
        this.text.add(text.getString());
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        this.text.add(text.text());
    }

    /**
     * Host side: every line drawn so far.
     */
    public List<String> text() {
        return text;
    }
}
