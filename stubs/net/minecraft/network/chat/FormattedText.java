// Stand-in for Minecraft's formatted text: plain text, since no styles are drawn here.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
