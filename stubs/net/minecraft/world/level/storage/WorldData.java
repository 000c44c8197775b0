// Stand-in for Minecraft's saved world data: only the level's name.
package net.minecraft.world.level.storage;

public interface WorldData {
    String getLevelName();
}
