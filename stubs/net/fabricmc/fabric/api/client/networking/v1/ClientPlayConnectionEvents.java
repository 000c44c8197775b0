// Stand-in for Fabric API's connection events; Minecraft.join() and disconnect() fire them.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>();
    public static final Event<Disconnect> DISCONNECT = new Event<>();

    public interface Join {
        /**
         * The packet sender is not modelled here; the host passes null.
         */
        void onPlayReady(ClientPacketListener listener, Object sender, Minecraft minecraft);
    }

    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener listener, Minecraft minecraft);
    }
}
