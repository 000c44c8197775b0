// Stand-in for the Minecraft client's singleplayer server: a world folder and its level name.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

public final class IntegratedServer {
    private final Path worldFolder;
    private final String levelName;

    public IntegratedServer(Path worldFolder, String levelName) {
        this.worldFolder = worldFolder;
        this.levelName = levelName;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id());
    }

    public WorldData getWorldData() {
        return () -> levelName;
    }
}
