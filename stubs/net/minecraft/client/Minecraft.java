// Stand-in for the Minecraft client, the host program: it holds the state that the mod reads and
// sets, and offers the host-side calls that the game's loop and connection make (join, tick,
// render, disconnect). It draws nothing and talks to no server.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;

public final class Minecraft {
    /**
     * The window's size in GUI pixels: 854 by 480 at a GUI scale of 2.
     */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public ClientLevel level;
    /**
     * The local player; only whether there is one matters here.
     */
    public Object player;
    public Screen screen;
    public boolean windowActive = true;
    public IntegratedServer singleplayerServer;
    public ServerData currentServer;
    public ClientPacketListener connection;
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final ToastManager toastManager = new ToastManager();

    /**
     * The game is created once at start, with its game directory, and is the instance from then on.
     */
    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Opens the screen, laid out anew for the window, or closes the open one when given null.
     */
    public void setScreen(Screen screen) {
        // Null only closes here; the game opens its title screen instead when no level is loaded.
        this.screen = screen;
        if (screen != null) {
            screen.init(GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    /**
     * Everything here runs on the one client thread, so the task runs at once.
     */
    public void execute(Runnable task) {
        task.run();
    }

    /**
     * Host side: enters a singleplayer world (server null) or a server (singleplayer null) with a
     * new level at clock 0 and a player, no screen open, then fires the join event.
     */
    public void join(IntegratedServer singleplayer, ServerData server) {
        singleplayerServer = singleplayer;
        currentServer = server;
        connection = new ClientPacketListener(server);
        level = new ClientLevel();
        player = new Object();
        setScreen(null);
        // Listeners get a null packet sender here, unlike Fabric's event, which passes a real one.
        ClientPlayConnectionEvents.JOIN.listeners().forEach(listener -> listener.onPlayReady(connection, null, this));
    }

    /**
     * Host side: fires the disconnect event, then leaves the world.
     */
    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(connection, this));
        singleplayerServer = null;
        currentServer = null;
        connection = null;
        level = null;
        player = null;
    }

    /**
     * Host side: one client tick; the level's clock moves on, then the end of the tick is fired.
     */
    public void tick() {
        if (level != null) {
            ++level.overworldClockTime;
        }
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(this));
    }

    /**
     * Host side: one frame; with a level loaded its main pass is drawn, behind any open screen.
     */
    public void renderLevel() {
        if (level != null) {
            LevelRenderEvents.END_MAIN.listeners().forEach(listener -> listener.endMain(null));
        }
    }
}
