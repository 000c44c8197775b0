// Stand-in for Minecraft's text laid out for drawing: plain text here.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
