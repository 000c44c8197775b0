// Stand-in for Minecraft's font: every character is the same width, which is all that layout needs.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public final class Font {
    private static final int CHARACTER_WIDTH = 6;

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        String string = text.getString();
        return FormattedText.of(string.substring(0, Math.min(string.length(), maxWidth / CHARACTER_WIDTH)));
    }
}
