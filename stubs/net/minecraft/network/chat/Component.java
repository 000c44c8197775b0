// Stand-in for Minecraft's chat component: a translatable one takes its text from the language
// files, with its arguments filled in; a literal one is the game's own words.
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.locale.Language;

public final class Component implements FormattedText {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    /**
     * Text is fixed when made; the game's translation is looked up when shown.
     */
    public static Component translatable(String key, Object... args) {
        return new Component(String.format(Locale.ROOT, Language.getInstance().getOrDefault(key), args));
    }

    public static Component empty() {
        return literal("");
    }

    @Override
    public String getString() {
        return text;
    }

    /**
     * A component given as another's argument shows as its text.
     */
    @Override
    public String toString() {
        return text;
    }
}
