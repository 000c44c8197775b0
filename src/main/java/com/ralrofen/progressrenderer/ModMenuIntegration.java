/*
 * Gives Mod Menu a factory that builds the settings screen, using the screen it is opened from as
 * the parent.
 */
package com.ralrofen.progressrenderer;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ProgressRendererConfigScreen::new;
    }
}
