// Stand-in for the Minecraft client's options: only the HUD toggle (F1) is needed here.
package net.minecraft.client;

public final class Options {
    public boolean hideGui;
}
