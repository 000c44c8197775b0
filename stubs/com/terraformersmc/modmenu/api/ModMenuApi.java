// Stand-in for Mod Menu's API: the entrypoint through which Mod Menu opens a mod's settings.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /**
     * Abstract here. In Mod Menu this method has a default that returns no screen.
     */
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
