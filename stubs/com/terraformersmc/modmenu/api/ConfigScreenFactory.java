// Stand-in for Mod Menu's API: builds a mod's settings screen over the screen it returns to.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

public interface ConfigScreenFactory<S extends Screen> {
    S create(Screen parent);
}
