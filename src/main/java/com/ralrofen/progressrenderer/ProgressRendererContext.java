/*
 * Names the world being played with a stable key and a display label. The key is the SHA-256 hex
 * of a string built from the singleplayer save path or from the multiplayer server's type and
 * address. It returns null when no level is loaded.
 */
package com.ralrofen.progressrenderer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.storage.LevelResource;

record ProgressRendererContext(String key, String label) {
    static ProgressRendererContext current(Minecraft minecraft) {
        if (minecraft.level == null) {
            return null;
        }

        IntegratedServer singleplayer = minecraft.getSingleplayerServer();
        if (singleplayer != null) {
            // The path is made absolute and normalized so the same save folder gives the same key
            // however it is written.
            String worldPath =
                    singleplayer.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize().toString();
            String levelName = singleplayer.getWorldData().getLevelName();
            return new ProgressRendererContext(hash("singleplayer:" + worldPath), levelName);
        }

        ServerData server = minecraft.getCurrentServer();
        if (server == null) {
            // When getCurrentServer has nothing, this falls back to the server data held by the
            // live connection.
            ClientPacketListener connection = minecraft.getConnection();
            server = connection == null ? null : connection.getServerData();
        }
        if (server == null) {
            // Every multiplayer session with no known server shares this one key.
            return new ProgressRendererContext(hash("multiplayer:unknown"), "Multiplayer world");
        }

        // Stripping and lowercasing make " Example.net" and "example.net" hash to the same key.
        // The display name is used as the label, or the address when the name is blank.
        String address = server.ip == null ? "unknown" : server.ip.strip().toLowerCase(Locale.ROOT);
        String label = server.name == null || server.name.isBlank() ? address : server.name;
        return new ProgressRendererContext(hash("multiplayer:" + server.type() + ":" + address), label);
    }

    private static String hash(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));
            // A 32-byte digest becomes 64 lowercase hex characters.
            return HexFormat.of().formatHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this is not expected to run.
            throw new IllegalStateException("SHA-256 is unavailable", e);
        }
    }
}
