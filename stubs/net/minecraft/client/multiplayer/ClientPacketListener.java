// Stand-in for the Minecraft client's connection to a server; it carries the server's entry, if any.
package net.minecraft.client.multiplayer;

public final class ClientPacketListener {
    private final ServerData serverData;

    public ClientPacketListener(ServerData serverData) {
        this.serverData = serverData;
    }

    public ServerData getServerData() {
        return serverData;
    }
}
