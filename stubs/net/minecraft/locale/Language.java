// Stand-in for Minecraft's language: the English file (assets/<mod id>/lang/en_us.json) of every mod
// on the class path, as the game loads it from the mods' resources.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public final class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    public static Language getInstance() {
        if (instance == null) {
            instance = new Language();
            for (JsonObject mod : FabricLoader.getInstance().getAllMods()) {
                instance.load("assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
            }
        }
        return instance;
    }

    /**
     * A key with no text shows as itself, as in the game.
     */
    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return new FormattedCharSequence(text.getString());
    }

    private void load(String resource) {
        InputStream stream = Language.class.getClassLoader().getResourceAsStream(resource);
        if (stream == null) {
            return;
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            json.keySet().forEach(key -> entries.put(key, json.get(key).getAsString()));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }
}
