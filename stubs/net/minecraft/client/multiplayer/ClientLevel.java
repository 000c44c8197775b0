// Stand-in for the Minecraft client's level: only its clock, which Minecraft.tick() advances.
package net.minecraft.client.multiplayer;

public final class ClientLevel {
    public long overworldClockTime;

    public long getOverworldClockTime() {
        return overworldClockTime;
    }
}
