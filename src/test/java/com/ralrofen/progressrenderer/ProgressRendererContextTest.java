/*
 * Checks how ProgressRendererContext.current turns the joined world or server into a profile key
 * and a label. Singleplayer worlds are keyed by their save folder, and servers by their type and
 * normalized address.
 */
package com.ralrofen.progressrenderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;

import org.junit.jupiter.api.Test;

class ProgressRendererContextTest {
    /**
     * Each call joins without disconnecting first, so the new world or server replaces the one
     * before it.
     */
    private static ProgressRendererContext joined(Minecraft minecraft, IntegratedServer world, ServerData server) {
        minecraft.join(world, server);
        return ProgressRendererContext.current(minecraft);
    }

    @Test
    void oneWorldFolderReachedTwoWaysIsOneProfile() {
        Minecraft minecraft = TestGame.start();
        assertNull(ProgressRendererContext.current(minecraft));
        ProgressRendererContext alpha = joined(minecraft, TestGame.world("Alpha"), null);
        IntegratedServer roundabout = new IntegratedServer(
                TestGame.DIRECTORY.toAbsolutePath().resolve("saves/../saves/Alpha"), "Alpha again");
        assertEquals(alpha.key(), joined(minecraft, roundabout, null).key());
        assertNotEquals(alpha.key(), joined(minecraft, TestGame.world("Beta"), null).key());
        // The label is the world's name as given.
        assertEquals("Alpha", alpha.label());
    }

    @Test
    void serversAreKeyedByTypeAndTrimmedLowerCasedAddress() {
        Minecraft minecraft = TestGame.start();
        ProgressRendererContext server = joined(minecraft, null, new ServerData("", " Play.Example.ORG ", ServerData.Type.OTHER));
        // The address " Play.Example.ORG " is trimmed and lower-cased to give the label. An empty
        // server name does not matter.
        assertEquals("play.example.org", server.label());
        assertEquals(server.key(), joined(minecraft, null, new ServerData("Home", "play.example.org", ServerData.Type.OTHER)).key());
        // The same address under another name shares the key, but the LAN type gives a different
        // key.
        assertNotEquals(server.key(), joined(minecraft, null, new ServerData("Home", "play.example.org", ServerData.Type.LAN)).key());

        // With no current server entry, the connection's server data is used.
        minecraft.currentServer = null;
        minecraft.connection = new ClientPacketListener(new ServerData("Home", "PLAY.example.org", ServerData.Type.OTHER));
        // The upper-case address on the connection still matches once it is lower-cased.
        assertEquals(server.key(), ProgressRendererContext.current(minecraft).key());
    }
}
