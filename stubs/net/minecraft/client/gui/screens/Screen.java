// Stand-in for Minecraft's screen: it lays out its widgets on init and draws their text.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected final Minecraft minecraft = Minecraft.getInstance();
    protected final Font font = minecraft.font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /**
     * Called by Minecraft.setScreen each time the screen is shown: the widgets are built anew.
     */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        children.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        children.forEach(widget -> widget.extractWidgetRenderState(graphics, font));
    }

    /**
     * Escape closes the screen.
     */
    public void onClose() {
        minecraft.setScreen(null);
    }

    public Component getTitle() {
        return title;
    }

    /**
     * Host side: the widgets, to click or drag them.
     */
    public List<AbstractWidget> children() {
        return children;
    }
}
