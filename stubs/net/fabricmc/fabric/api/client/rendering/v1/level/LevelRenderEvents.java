// Stand-in for Fabric API's level render events; Minecraft.renderLevel() fires the end of the main pass.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    public static final Event<EndMain> END_MAIN = new Event<>();

    public interface EndMain {
        void endMain(LevelRenderContext context);
    }

    /**
     * What was drawn; nothing here reads it.
     */
    public interface LevelRenderContext {
    }
}
